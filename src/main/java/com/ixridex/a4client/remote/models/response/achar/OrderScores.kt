/*
 * Per-question rating details together with a flag for whether a rating exists, and Achar.isRated
 * reads that flag.
 */
package com.ixridex.a4client.remote.models.response.achar

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.models.response.rateDetail.RateDetail

class OrderScores {
    @SerializedName("questions")
    @Expose
    var scores: List<RateDetail> = ArrayList()

    @SerializedName("is_rated")
    @Expose
    var isRated = false
}
