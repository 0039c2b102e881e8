/*
 * Gson model for the credit history reply: the Transaction list, a detail message and the credit
 * balance.
 */
package com.ixridex.a4client.remote.models.response.transactions

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TransactionsResponse {
    @Expose
    @SerializedName("credit_history")
    var transactions: List<Transaction> = ArrayList()

    @Expose
    @SerializedName("detail")
    var detail: String? = null

    @Expose
    @SerializedName("credit")
    var balance: Int = 0
}
