/*
 * Gson request body that always sends status as the constant Cancel.
 */
package com.ixridex.a4client.remote.models.body

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OrderStatusBody {

    @Expose
    @SerializedName("status")
    private val status:String = "Cancel"
}
