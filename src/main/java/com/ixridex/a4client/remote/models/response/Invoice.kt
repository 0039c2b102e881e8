/*
 * Invoice state: whether an invoice is needed, the email to send it to, and whether it has been
 * sent. Both flags default to false and the email to empty.
 */
package com.ixridex.a4client.remote.models.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Invoice {
    @SerializedName("is_invoice_needed")
    @Expose
    var isInvoiceNeeded: Boolean = false

    @SerializedName("invoice_email")
    @Expose
    var invoiceEmail: String = ""

    @SerializedName("is_invoice_sent")
    @Expose
    var isInvoiceSent: Boolean = false

}
