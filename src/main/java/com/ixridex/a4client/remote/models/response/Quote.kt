package com.ixridex.a4client.remote.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.models.response.achar.Achar

/**
 * A pro's offer on an order: its price (0 means the price is agreed later) and the pro.
 */
class Quote {
    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("price")
    @Expose
    var price: Int = 0

    @SerializedName("description")
    @Expose
    var description: String? = null

    @SerializedName("achar")
    @Expose
    var achar: Achar? = null
}
