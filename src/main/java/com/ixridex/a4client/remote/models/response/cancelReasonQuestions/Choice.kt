/*
 * One answer option for a cancel-reason question, read by Gson with its id and its text in two
 * fields; id defaults to 0.
 */
package com.ixridex.a4client.remote.models.response.cancelReasonQuestions

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Choice {

    @Expose
    @SerializedName("choice_english")
    val choiceEnglish: String? = null

    @Expose
    @SerializedName("choice_text")
    val choiceText: String? = null

    @Expose
    @SerializedName("id")
    val id: Int = 0
}
