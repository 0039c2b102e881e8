/*
 * Gson model holding one list of rating labels, read from the JSON key "value".
 */
package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RatingLabels(
    @Expose
    @SerializedName("value")
    val labels: List<RatingLabel>
)
