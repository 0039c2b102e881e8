/*
 * Gson fills it from a JSON object; missing keys leave id at 0 and title and image null.
 */
package com.ixridex.a4client.remote.models.response.achar.portfolio

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One work sample in a pro's gallery.
 */
class Portfolio {
    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("image")
    @Expose
    var image: Image? = null
}
