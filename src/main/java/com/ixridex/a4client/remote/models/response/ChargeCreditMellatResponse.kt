/*
 * Payment reply carrying a reference id and a payment URL, from which redirectAddress builds the
 * address to open.
 */
package com.ixridex.a4client.remote.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Locale

data class ChargeCreditMellatResponse(
    @SerializedName("RefId")
    @Expose
    var refId: String,

    @SerializedName("payment_url")
    @Expose
    var payment_url: String,

    @SerializedName("amount_")
    @Expose
    var errors: List<String>
) {
    /**
     * Joins the two fields as a query string; for example, payment_url "P" and refId "42" give
     * "P?RefId=42". Locale.US keeps the formatting the same whatever the device locale.
     */
    val redirectAddress: String
        get() = String.format(Locale.US, "%s?RefId=%s", payment_url, refId)
}
