/*
 * Wraps the orders array as a NotRate list, which stays null when the key is missing.
 */
package com.ixridex.a4client.remote.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.models.response.notRate.NotRate

class NotRateList {
    @SerializedName("orders")
    @Expose
    var list: List<NotRate>? = null
}
