/*
 * Gson request body that sends an achar id and an order id under the keys achar and order.
 */
package com.ixridex.a4client.remote.models.body

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FavoriteAcharBody(
    @SerializedName("achar")
    @Expose
    private val acharId: Int,

    @SerializedName("order")
    @Expose
    private val orderId: Int
)
