/*
 * Order data returned when a task finishes: a status, a collectible amount kept as text, and
 * optional warnings, all null when their keys are absent.
 */
package com.ixridex.a4client.remote.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.models.error.WarningMessages

class TaskFinish {
    @SerializedName("status")
    @Expose
    var status: String? = null

    /**
     * Kept as a String, so callers must parse it before doing any arithmetic.
     */
    @SerializedName("collectible_amount")
    @Expose
    var collectibleAmount: String? = null

    @SerializedName("warning_messages")
    @Expose
    var warningMessages: ArrayList<WarningMessages>? = null
}
