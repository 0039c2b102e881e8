package com.ixridex.a4client.remote.models.response.notRate

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * An order the customer has not rated yet.
 */
class NotRate {
    @SerializedName("id")
    @Expose
    var id: Int = 0
}
