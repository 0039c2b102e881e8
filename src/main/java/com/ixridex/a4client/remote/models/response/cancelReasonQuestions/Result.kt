/*
 * One cancel-reason question read by Gson: its text in two fields, its id, order status and role,
 * and its list of Choice answers, which stays null when the key is absent.
 */
package com.ixridex.a4client.remote.models.response.cancelReasonQuestions

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Result {

    @Expose
    @SerializedName("choice")
    val choice: List<Choice>? = null

    @Expose
    @SerializedName("id")
    val id: Int = 0

    @Expose
    @SerializedName("order_status")
    val orderStatus: String? = null

    @Expose
    @SerializedName("question")
    val question: String? = null

    @Expose
    @SerializedName("question_english")
    val questionEnglish: String? = null

    @Expose
    @SerializedName("role")
    val role: String? = null
}
