/*
 * Gson model of a paged response: a count, next and previous values, and a mutable list of rating
 * questions. Each question carries an id, a title, a list of allowed rates, a type, and flags for
 * asking initially or eventually. isPositive and isNegative compare the type against fixed
 * strings.
 */
package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ScoresResponse(
    @Expose
    @SerializedName("count")
    val count: Int,
    @Expose
    @SerializedName("next")
    val next: String,
    @Expose
    @SerializedName("previous")
    val previous: Any,
    @Expose
    @SerializedName("results")
    var results: List<RateToAcharQuestion>
) {
    /**
     * This is an inner class, so each question holds a reference to its enclosing ScoresResponse.
     * A type that is neither "strength" nor "weak" makes both checks return false.
     */
    inner class RateToAcharQuestion(
        @Expose
        @SerializedName("id")
        val id: String,
        @Expose
        @SerializedName("rate_list")
        val rateList: List<Int>,
        @Expose
        @SerializedName("title")
        val title: String,
        @Expose
        @SerializedName("type")
        val type: String,
        @Expose
        @SerializedName("ask_eventually")
        val askEventually: Boolean,
        @Expose
        @SerializedName("ask_initially")
        val askInitially: Boolean
    ) {
        /** A strength, listed on the rating screen's first page ("strength", as RatingOptionsFragment reads it). */
        fun isPositive() = type == "strength"

        /** A weakness, listed on the second page. */
        fun isNegative() = type == "weak"
    }
}
