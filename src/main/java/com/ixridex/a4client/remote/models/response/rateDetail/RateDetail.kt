/*
 * Gson fills it from JSON; a missing id or rate reads as 0, the same as a sent zero, and title
 * stays null.
 */
package com.ixridex.a4client.remote.models.response.rateDetail

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One rated question of an order's score.
 */
class RateDetail {
    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("rate")
    @Expose
    var rate: Int = 0
}
