/*
 * Gson body that maps a credit flag to payment_method: true gives CREDIT and false gives CASH.
 */
package com.ixridex.a4client.remote.models.body

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PaymentMethod(val credit:Boolean) {

    @SerializedName("payment_method")
    @Expose
    private var method:String = "CASH"

    init {
        method = if (credit) "CREDIT" else "CASH"
    }
}
