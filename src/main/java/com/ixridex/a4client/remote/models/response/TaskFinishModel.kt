/*
 * Wraps a task-finish reply: detail text, the nested TaskFinish read from "order_data", and
 * top-level warnings and errors.
 */
package com.ixridex.a4client.remote.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.models.error.ErrorMessage
import com.ixridex.a4client.remote.models.error.WarningMessages

class TaskFinishModel {
    @SerializedName("detail")
    @Expose

    var detail: String? = null
    @SerializedName("order_data")
    @Expose

    var taskFinish: TaskFinish? = null


    /**
     * Read from the top level, separate from the warning list inside taskFinish.
     */
    @SerializedName("warning_messages")
    @Expose
    var warningMessages: ArrayList<WarningMessages>? = null

    /**
     * Defaults to an empty list, so when the key is missing callers can iterate over it without a
     * null check.
     */
    @SerializedName("error_messages")
    @Expose
    var errorMessages: List<ErrorMessage> = ArrayList()
}
