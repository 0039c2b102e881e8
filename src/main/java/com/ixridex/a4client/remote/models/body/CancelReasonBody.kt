/*
 * Gson request body that links an order and a user to a poll question and the chosen value. The
 * voter field is fixed, so callers supply only the four ids.
 */
package com.ixridex.a4client.remote.models.body

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CancelReasonBody (
    @SerializedName("order")
    @Expose
    private val orderId: Int,

    @SerializedName("user")
    @Expose
    private val karfarmaId: Int,

    @SerializedName("poll_question")
    @Expose
    private val cancelQuestionId: Int,

    @SerializedName("value")
    @Expose
    private val choiceID: Int,
){
    @SerializedName("voter")
    @Expose
    private val voter:String = "karfarma"
}
