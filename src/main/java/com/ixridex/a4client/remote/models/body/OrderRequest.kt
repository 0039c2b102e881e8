/*
 * Order submission body assembled in place. Callers append category ids and Answer entries to the
 * two lists, whose references never change, and may set the inquiry id, voucher and invoice email.
 * The device and version fields are constants.
 */
package com.ixridex.a4client.remote.models.body

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

class OrderRequest {
    class Answer {

        @SerializedName("id")
        @Expose
        var id: Int = 0

        /**
         * values holds Any, so Gson serializes each element by its runtime type.
         */
        @SerializedName("values")
        @Expose
        var values: ArrayList<Any> = ArrayList()

        var page: Int = 0

        var shortTitle: String = ""

        var type: String = ""

        var addressText: String = ""

        var regionText: String = ""

        var dateTimeText: String = ""

        var valuesText: String = ""
    }

    @SerializedName("inquiry_id")
    @Expose
    var inquiryId: String? = null

    @SerializedName("voucher_code")
    @Expose
    var voucherCode: String? = null

    @SerializedName("category")
    @Expose
    val selectedSubCat: MutableList<Int> = ArrayList()

    @SerializedName("answers")
    @Expose
    val answers: MutableList<Answer> = ArrayList()

    @SerializedName("device")
    @Expose
    private val device: String = "android"

    @SerializedName("invoice_email")
    @Expose
    var invoiceMail: String? = null

    /**
     * A fixed integer sent unchanged with every order.
     */
    @SerializedName("version")
    @Expose
    private val version: Int = 76
}
