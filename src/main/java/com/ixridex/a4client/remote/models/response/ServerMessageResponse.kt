package com.ixridex.a4client.remote.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.BaseResponse

/**
 * The server's answer to a cancel or rebroadcast request.
 */
class ServerMessageResponse : BaseResponse() {
    @SerializedName("detail")
    @Expose
    var detail: String? = null

    @SerializedName("is_cancel_blocked")
    @Expose
    var isCancelBlocked: Boolean = false
}
