/*
 * Price enquiry error carrying a message from the messages key and a list of AvailableDate
 * entries. Both default to empty when missing.
 */
package com.ixridex.a4client.remote.models.error

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.newbackend.models.ServerError

class PriceEnquiryError : ServerError() {
    @Expose
    @SerializedName("messages")
    var message: String = ""
    @Expose
    @SerializedName("available_dates")
    var availableDates: List<AvailableDate> = arrayListOf()
}
