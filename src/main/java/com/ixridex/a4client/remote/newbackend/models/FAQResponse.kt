/*
 * Because the class itself is the list of FAQ entries, Gson reads a top-level JSON array straight
 * into it.
 */
package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A pro's frequently asked questions.
 */
class FAQResponse : ArrayList<FAQResponse.FAQ>() {
    data class FAQ(
        @Expose @SerializedName("question") val question: String,
        @Expose @SerializedName("answer") val answer: String
    )
}
