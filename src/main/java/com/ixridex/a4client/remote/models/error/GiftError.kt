/*
 * Adds the messages under the gift_code key, held in detail and empty when absent.
 */
package com.ixridex.a4client.remote.models.error

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.BaseResponse

class GiftError : BaseResponse() {
    @Expose
    @SerializedName("gift_code")
    var detail: List<String> = arrayListOf()
}
