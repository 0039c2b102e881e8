/*
 * Result of a price inquiry that adds prices, discount values, credit state and payment-method
 * texts to the BaseResponse fields. Every Int defaults to 0, the Boolean to false, and each String
 * except inquiryId to empty, so a missing key reads as zero or blank rather than null. Only
 * inquiryId stays null when it is absent, so check it before use.
 */
package com.ixridex.a4client.remote.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.BaseResponse

class PriceEnquiryResponse : BaseResponse() {

    @SerializedName("price")
    @Expose
    var price: Int = 0

    @SerializedName("discount")
    @Expose
    var discount: Int = 0

    @SerializedName("percent")
    @Expose
    var percent: Int = 0

    @SerializedName("achar_income")
    @Expose
    var acharIncome: Int = 0

    @SerializedName("base_price")
    @Expose
    var basePrice: Int = 0

    @SerializedName("achar_price")
    @Expose
    var acharPrice: Int = 0

    @SerializedName("inquiry_id")
    @Expose
    var inquiryId: String? = null

    @SerializedName("have_credit")
    @Expose
    var haveCredit: Boolean = false

    @SerializedName("current_credit")
    @Expose
    var currentCredit: Int = 0

    @SerializedName("max_discount")
    @Expose
    var max_discount: Int = 0

    @SerializedName("detail")
    @Expose
    var detail: String = ""

    @SerializedName("payment_method")
    @Expose
    var paymentMethod: String = ""

    @SerializedName("credit_warning")
    @Expose
    var creditWarning: String = ""

    @SerializedName("payment_method_notice")
    @Expose
    var paymentMethodNotice: String = ""

    @SerializedName("payment_method_notice_new")
    @Expose
    var paymentMethodNoticeNew: String = ""

}
