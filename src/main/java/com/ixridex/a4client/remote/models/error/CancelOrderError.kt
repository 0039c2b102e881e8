/*
 * An error answer extending BaseResponse; Gson fills error from the "error" key, otherwise null.
 */
package com.ixridex.a4client.remote.models.error

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.BaseResponse

class CancelOrderError : BaseResponse() {
    @Expose
    @SerializedName("error")
    var error: String? = null
}
