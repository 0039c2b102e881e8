/*
 * Wraps one avatar URL, serialized under the JSON key avatar rather than url.
 */
package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AvatarBody(
    @SerializedName("avatar")
    @Expose
    val url: String
)
