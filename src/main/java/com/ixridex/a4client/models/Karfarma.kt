/*
 * Gson model of a karfarma record whose fields map the JSON keys given in @SerializedName; gender
 * and the nested Score stay null when the JSON omits them, and cancel_time is held privately.
 */
package com.ixridex.a4client.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Karfarma {

    @Expose
    @SerializedName("id")
    var id: Int = 0

    @Expose
    @SerializedName("first_name")
    var firstName: String = ""

    @Expose
    @SerializedName("last_name")
    var lastName: String = ""

    @Expose
    @SerializedName("gender")
    var gender: String? = null

    @Expose
    @SerializedName("score")
    var score: Score? = null

    @Expose
    @SerializedName("cancel_time")
    private var cancelTime: String? = null
}
