/*
 * Gift reply that adds an amount, default 0, and a detail text, default empty, to the BaseResponse
 * fields.
 */
package com.ixridex.a4client.remote.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.BaseResponse

class GiftResponse : BaseResponse() {
    @SerializedName("amount")
    @Expose
    var amount: Int = 0

    @SerializedName("detail")
    @Expose
    var detail: String = ""
}
