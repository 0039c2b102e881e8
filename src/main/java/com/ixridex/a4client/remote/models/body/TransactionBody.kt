/*
 * Paging request body for transactions. Every field is nullable, so under Gson's default null
 * handling any value left null is omitted.
 */
package com.ixridex.a4client.remote.models.body

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TransactionBody(
    @Expose
    @SerializedName("total_sum")
    private val totalSum: Boolean?,

    @Expose
    @SerializedName("number_items")
    private val numberItems: Int?,

    @Expose
    @SerializedName("from_item")
    private val fromItem: Int?)
