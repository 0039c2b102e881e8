package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.BaseResponse

/**
 * The answer to a login: the nonce that verify sends back with the SMS code.
 */
data class LoginResponse(
        @Expose @SerializedName("nonce") val nonce: String
) : BaseResponse()
