package com.ixridex.a4client.remote.models.response.cancelReasonQuestions

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The page of cancel-reason questions, each with its choices.
 */
class CancelReasonQuestions {
    @SerializedName("count")
    @Expose
    var count: Int = 0

    @SerializedName("results")
    @Expose
    var results: List<Result> = ArrayList()
}
