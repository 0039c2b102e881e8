package com.ixridex.a4client.remote.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A saved address of the customer. selected is the list's own choice state, not sent.
 */
class Address(
    @SerializedName("id")
    @Expose
    val id: Int = 0,

    @SerializedName("address")
    @Expose
    val address: String = "",

    @SerializedName("region")
    @Expose
    val region: Region? = null,

    @SerializedName("lat")
    @Expose
    val lat: Double? = null,

    @SerializedName("lng")
    @Expose
    val lng: Double? = null
) {
    var selected = false
}
