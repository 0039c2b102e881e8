/*
 * Gson request body for finishing a task. It carries the order, its time range, price,
 * deductibles, discount, tracking code and an online credit flag, plus a status field set in the
 * class body.
 */
package com.ixridex.a4client.remote.models.body

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Unlike the price inquiry body, discount is sent as a string and onlineCredit as a JSON boolean.
 * A null endDateTime is left out under Gson's default null handling.
 */
class TaskFinishBody(@Expose
                     @SerializedName("category")
                     val category: List<Int> = arrayListOf(),
                     @Expose
                     @SerializedName("start_date_time")
                     var startDateTime: String,
                     @Expose
                     @SerializedName("end_date_time")
                     var endDateTime: String?,
                     @Expose
                     @SerializedName("order_id")
                     var orderId: String,
                     @Expose
                     @SerializedName("price")
                     var price: String,
                     @Expose
                     @SerializedName("deductibles")
                     var deductibles: Int,
                     @Expose
                     @SerializedName("discount")
                     var discount: String,
                     @Expose
                     @SerializedName("tracking_code")
                     var trackingCode: String,
                     @Expose
                     @SerializedName("online_credit")
                     var onlineCredit: Boolean) {
    /**
     * Declared outside the constructor, so every instance starts with status Done. Because it is a
     * var, callers can still reassign it before sending.
     */
    @Expose
    @SerializedName("status")
    var status = "Done"
}
