/*
 * Request body that pairs the app version with a fixed ANDROID target.
 */
package com.ixridex.a4client.remote.models.body

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UpdateBody(@Expose
                 @SerializedName("version")
                 private val version: String) {
    /**
     * Not a constructor parameter, so every request reports the same target.
     */
    @Expose
    @SerializedName("target")
    private val target: String = "ANDROID"
}
