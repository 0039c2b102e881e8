/*
 * Reply to placing an order: the order id from order_id, a tracking code, detail and promotion
 * texts, a contract flag, a count from no_instant_quotes, and recommended SubCategory entries with
 * their title. The nullable fields stay null when their keys are absent, while id, contractNeed
 * and instatnQuotNo fall back to 0 or false.
 */
package com.ixridex.a4client.remote.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.ixridex.a4client.remote.models.response.services.SubCategory

class OrderResponse {
    @SerializedName("order_id")
    @Expose
    var id: Int = 0

    @SerializedName("tracking_code")
    @Expose
    var trackingCode: String? = null

    @SerializedName("detail")
    @Expose
    var detail: String? = null

    @SerializedName("contract_need")
    @Expose
    var contractNeed: Boolean = false

    @SerializedName("no_instant_quotes")
    @Expose
    var instatnQuotNo: Int = 0

    @SerializedName("recommend_service_cats")
    @Expose
    var subCategories: List<SubCategory>? = null

    @SerializedName("promotion_message")
    @Expose
    var promotionMessage: String? = null

    @SerializedName("recommend_service_title")
    @Expose
    var recommendServiceTitle: String? = null
}
