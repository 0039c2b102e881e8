/*
 * A portfolio picture as two optional URL strings, one for the full image and one for its
 * thumbnail.
 */
package com.ixridex.a4client.remote.models.response.achar.portfolio

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Image {
    @SerializedName("full")
    @Expose
    var full: String? = null

    @SerializedName("thumbnail")
    @Expose
    var thumbnail: String? = null
}
