/*
 * Response that adds the server's current datetime and the list of allowed dates to BaseResponse;
 * the list starts empty when the key is absent.
 */
package com.ixridex.a4client.remote.models.response.allowedDates

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.BaseResponse

class AllowedDates: BaseResponse(){
    @Expose
    @SerializedName("current_datetime")
    var currentDatetime: String? = null
    @Expose
    @SerializedName("allowed_dates")
    var allowedDates: MutableList<AllowedDate> = mutableListOf()
}
