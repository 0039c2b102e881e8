/*
 * Gson body whose only flag defaults to true, so ClientCallEvent() sends achar_call as true.
 */
package com.ixridex.a4client.remote.models.body

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ClientCallEvent(
    @SerializedName("achar_call")
    @Expose
    private val acharCall: Boolean = true
)
