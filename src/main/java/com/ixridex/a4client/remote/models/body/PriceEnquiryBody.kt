/*
 * Price enquiry request body. Callers set answers and selected category ids through the two
 * setters, add an optional voucher code, then hand the object to Gson.
 */
package com.ixridex.a4client.remote.models.body

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class PriceEnquiryBody {

    /**
     * Holds the same id and values pair as OrderRequest.Answer, without its extra fields.
     */
    class Answer {
        @SerializedName("id")
        @Expose
        var id: Int = 0

        @SerializedName("values")
        @Expose
        var values: ArrayList<Any> = ArrayList()
    }

    @Expose
    @SerializedName("answers")
    private var answers: List<Answer>? = null

    @Expose
    @SerializedName("category")
    var selectedSubCategories: List<Int>? = null

    @SerializedName("voucher_code")
    @Expose
    var voucherCode: String? = null

    fun setAnswers(answers: List<Answer>) {
        this.answers = answers
    }

    fun setSubcatId(subcatId: List<Int>) {
        selectedSubCategories = subcatId
    }
}
