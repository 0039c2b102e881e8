/*
 * Gson model of a titled group of services with voucher text and an optional description.
 * Description, voucher code and voucher subtitle are nullable; the title and voucher title are
 * not.
 */
package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ServiceGroup(
    @Expose
    @SerializedName("description")
    val description: String?,
    @Expose
    @SerializedName("services")
    val services: List<Service>,
    @Expose
    @SerializedName("title")
    val title: String,
    @Expose
    @SerializedName("voucher_code")
    val voucherCode: String?,
    @Expose
    @SerializedName("voucher_subtitle")
    val voucherSubtitle: String?,
    @Expose
    @SerializedName("voucher_title")
    val voucherTitle: String
) {
    /**
     * Service is nested, not inner, so its instances do not reference a group. All five of its
     * string fields are typed non-null.
     */
    data class Service(
        @Expose
        @SerializedName("description")
        val description: String,
        @Expose
        @SerializedName("id")
        val id: String,
        @Expose
        @SerializedName("image")
        val image: String,
        @Expose
        @SerializedName("slug")
        val slug: String,
        @Expose
        @SerializedName("title")
        val title: String
    )
}
