/*
 * One ranking row: the rank position, a name or phone text, whether the row is the current user,
 * and its chareh points.
 */
package com.ixridex.a4client.remote.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Rank {
    @SerializedName("rank")
    @Expose
    var rank: Int = 0

    @SerializedName("name_phone")
    @Expose
    val nameOrPhone: String = ""

    @SerializedName("is_me")
    @Expose
    var isMe: Boolean = false

    @SerializedName("chareh_points")
    @Expose
    var charehPoints: Int = 0
}
