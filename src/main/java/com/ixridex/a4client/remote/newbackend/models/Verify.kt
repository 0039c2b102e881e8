/*
 * Request body pairing a nonce with a code, sent as the JSON fields "nonce" and "code".
 */
package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Verify(
        @Expose @SerializedName("nonce") val nonce: String,
        @Expose @SerializedName("code") val code: String
)
