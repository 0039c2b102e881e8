/*
 * One rating label: a numeric rate, a type and a title, each read from its same-named JSON key.
 */
package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RatingLabel(
    @SerializedName("rate") @Expose
    val rate: Int,
    @SerializedName("type") @Expose
    val type: String,
    @SerializedName("title") @Expose
    val title: String
)
