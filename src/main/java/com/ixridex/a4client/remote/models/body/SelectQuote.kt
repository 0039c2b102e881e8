/*
 * Request body that serializes as a single select flag, fixed at true for every instance.
 */
package com.ixridex.a4client.remote.models.body

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SelectQuote {
    @Expose
    @SerializedName("select")
    private val select = true
}
