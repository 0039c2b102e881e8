/*
 * Verification result read from JSON that extends BaseResponse: a token string plus a nested
 * UserResponse under the key "user".
 */
package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.BaseResponse

data class VerifyResponse(
        @Expose @SerializedName("token") val token: String,
        @Expose @SerializedName("user") val user: UserResponse
): BaseResponse()
