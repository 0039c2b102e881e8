/*
 * Result of an app-update check: whether an update is available, enforced or major, its id, link
 * and changelog lines. Missing keys leave false, empty strings or an empty list.
 */
package com.ixridex.a4client.remote.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Update {
    @SerializedName("available")
    @Expose
    var available: Boolean = false

    @SerializedName("enforce")
    @Expose
    var enforce: Boolean = false

    @SerializedName("is_major")
    @Expose
    var isMajor: Boolean = false

    @SerializedName("id")
    @Expose
    var id: String = ""

    @SerializedName("url")
    @Expose
    var url: String = ""

    @SerializedName("changelog")
    @Expose
    var changelog: List<String> = ArrayList()

}
