/*
 * Holds one provider profile that Gson decodes from JSON, with each @SerializedName mapping a
 * snake_case key onto a property and @Expose marking it for Gson setups that only handle exposed
 * fields. A key missing from the JSON leaves that property at its initializer, so nested objects
 * such as orderScores and category are never null when their keys are absent. Nested detail comes
 * from AcharLookup, OrderScores, BaseAndSub and AcharQuestionScore.
 */
package com.ixridex.a4client.remote.models.response.achar

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.models.Score

class Achar {
    @SerializedName("id")
    @Expose
    var id = 0

    @SerializedName("first_name")
    @Expose
    var firstName = ""

    @SerializedName("last_name")
    @Expose
    var lastName = ""


    @SerializedName("profile_image")
    @Expose
    var profileImage = ""


    @SerializedName("experience")
    @Expose
    var experience = 0

    @SerializedName("quote_id")
    @Expose
    var quoteId = 0
        /**
         * The private setter means Kotlin code outside the class can only read quoteId, and Gson
         * fills it by reflection.
         */
        private set

    @SerializedName("bio")
    @Expose
    var bio = ""

    @SerializedName("mobile")
    @Expose
    var mobile = ""

    @SerializedName("achar")
    @Expose
    var achar = 0


    @SerializedName("achar_successfull_jobs")
    @Expose
    var acharSuccessfulJobs = 0


    @SerializedName("favorite")
    @Expose
    var isFavorite = false

    @SerializedName("score")
    @Expose
    var score: Score? = null


    @SerializedName("lookup")
    @Expose
    var lookup: AcharLookup? = null

    @SerializedName("category")
    @Expose
    var category: List<BaseAndSub> = ArrayList()


    @SerializedName("question_score")
    @Expose
    var acharQuestionScores: List<AcharQuestionScore>? = null


    @SerializedName("order_scores")
    @Expose
    var orderScores: OrderScores = OrderScores()

    /**
     * Declared val and nullable, yet Gson still writes it by reflection, and sections() turns a
     * null value into an empty list.
     */
    @SerializedName("profile_tabs")
    @Expose
    val profileTabs: List<String>? = ArrayList()

    /** The profile's tab names ("about", "gallery", "price_table", "faq", "comments"). */
    fun sections(): List<String> = profileTabs ?: emptyList()


    /**
     * Reads through to orderScores, whose default instance gives false when "order_scores" is
     * missing.
     */
    val isRated: Boolean
        get() = orderScores.isRated


    /**
     * Joins the names with one space, so "A" and "B" give "A B", and an empty last name leaves a
     * trailing space.
     */
    override fun toString(): String {
        return firstName + " " + lastName
    }
}
