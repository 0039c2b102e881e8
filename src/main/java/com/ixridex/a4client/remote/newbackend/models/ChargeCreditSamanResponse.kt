package com.ixridex.a4client.remote.newbackend.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.Locale

/**
 * The Saman gateway's token and page; the payment opens at the page with the token.
 */
data class ChargeCreditSamanResponse(
    @SerializedName("token")
    @Expose
    var token: String,

    @SerializedName("payment_url")
    @Expose
    var paymentUrl: String
) {
    val redirectAddress: String
        get() = String.format(Locale.US, "%s?token=%s", paymentUrl, token)
}
