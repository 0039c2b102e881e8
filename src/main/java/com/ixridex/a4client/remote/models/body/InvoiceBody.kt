/*
 * Gson request body that sends an invoice email address and an order id, keyed invoice_email and
 * order_id.
 */
package com.ixridex.a4client.remote.models.body

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class InvoiceBody (@SerializedName("invoice_email")
                   @Expose
                   private var email: String,

                   @SerializedName("order_id")
                   @Expose
                   private val orderId: Int)
