/*
 * Gson request body that always serializes a single "visible" flag set to false.
 */
package com.ixridex.a4client.remote.models.body

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CancelQuoteBody {

    @SerializedName("visible")
    @Expose
    val visible: Boolean = false
}
