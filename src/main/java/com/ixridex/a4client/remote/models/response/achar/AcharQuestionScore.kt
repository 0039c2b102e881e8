/*
 * One titled question score, with id, title and a float score, that only Gson writes, since all
 * three setters are private.
 */
package com.ixridex.a4client.remote.models.response.achar

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AcharQuestionScore {
    @SerializedName("id")
    @Expose
    var id = 0
        private set

    @SerializedName("title")
    @Expose
    var title: String? = null
        private set

    @SerializedName("score")
    @Expose
    var score = 0f
        private set
}
