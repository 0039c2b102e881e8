package com.ixridex.a4client.remote.models.error

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One error of a task-finish answer, in the shape of WarningMessages.
 */
class ErrorMessage {

    @SerializedName("error_code")
    @Expose
    var errorCode: String? = null

    @SerializedName("error_msg")
    @Expose
    var errorMsg: String? = null
}
