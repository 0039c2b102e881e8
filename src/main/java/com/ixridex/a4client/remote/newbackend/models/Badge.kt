/*
 * Holds one badge as Gson maps it: a title plus titleFa read from title_fa, a user string, and
 * visible and is_active flags.
 */
package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Badge(
    @SerializedName("id")
    @Expose
    val id: String,
    @SerializedName("title")
    @Expose
    val title: String,
    @SerializedName("title_fa")
    @Expose
    val titleFa: String,
    @SerializedName("user")
    @Expose
    val user: String,
    @SerializedName("visible")
    @Expose
    val visible: Boolean,
    @SerializedName("is_active")
    @Expose
    val isActive: Boolean
)
