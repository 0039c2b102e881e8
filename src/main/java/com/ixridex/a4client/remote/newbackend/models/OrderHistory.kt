/*
 * Models one page of order history parsed from JSON by Gson: a total count, links to neighbouring
 * pages and the orders with price, status, rating flag and assigned workman. The JSON key results
 * maps to myOrders.
 */
package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin generates a no-argument constructor, and missing keys
 * keep count 0, null links and an empty list.
 */
data class OrderHistory(
    @SerializedName("count")
    @Expose
    val count: Int = 0,
    @SerializedName("next")
    @Expose
    var next: String? = null,
    @SerializedName("previous")
    @Expose
    val previous: String? = null,
    @SerializedName("results")
    @Expose
    val myOrders: List<MyOrder> = ArrayList()
) {

    /**
     * Gson ignores Kotlin nullability, so a missing key can still leave these properties null.
     */
    data class MyOrder(
        @SerializedName("allocation")
        @Expose
        val allocation: String,
        @SerializedName("deductibles")
        @Expose
        val deductibles: Int,
        @SerializedName("discount")
        @Expose
        val discount: Int,
        @SerializedName("id")
        @Expose
        val id: Int,
        @SerializedName("price")
        @Expose
        val price: Int,
        @SerializedName("start_time")
        @Expose
        val startTime: Long,
        @SerializedName("status")
        @Expose
        val status: String,
        @SerializedName("status_fa")
        @Expose
        val statusFa: String,
        @SerializedName("is_rated")
        @Expose
        val isRated: Boolean,
        @SerializedName("title")
        @Expose
        val title: String,
        @SerializedName("voucher")
        @Expose
        val voucher: Voucher,
        @SerializedName("workman")
        @Expose
        val workman: Workman
    ) {

        class Voucher
    }

    data class Workman(
        @SerializedName("count")
        @Expose
        val count: Int,
        @SerializedName("images")
        @Expose
        val images: List<String>
    )
}
