/*
 * Holds a user's chareh points and rank, the bronze and golden point values, two info texts and
 * two Rank lists, all filled from JSON by Gson. The four Int fields have private setters, so
 * Kotlin code outside the class can only read them, while Gson still writes the backing fields by
 * reflection.
 */
package com.ixridex.a4client.remote.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.BaseResponse

class Chareh : BaseResponse() {

    @SerializedName("chareh_points")
    @Expose
    var userChareh = 0
        private set

    @SerializedName("chareh_rank")
    @Expose
    var userRank = 0
        private set

    @SerializedName("bronze_point")
    @Expose
    var bronzePoint = 0
        private set

    @SerializedName("golden_point")
    @Expose
    var goldenPoint = 0
        private set

    @SerializedName("info_txt")
    @Expose
    val infoTxt: String = ""

    @SerializedName("info_txt2")
    @Expose
    val infoTxt2: String = ""

    /**
     * Both Rank lists start empty rather than null, so a response without these keys can be
     * iterated directly.
     */
    @SerializedName("top_ranks")
    @Expose
    val topRanks: List<Rank> = ArrayList()

    @SerializedName("nearby_ranks")
    @Expose
    val nearbyRanks: List<Rank> = ArrayList()
}
