/*
 * Receives the result of the invoice request started by CheckInvoiceClickListener, with the two
 * Type arguments passed to RestResponse for the Invoice and InvoiceError results. Every outcome
 * hides the full-screen progress that the listener showed, and only a success can change the
 * invoiceMail view.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import android.content.Context
import com.ixridex.a4client.R
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.error.InvoiceError
import com.ixridex.a4client.remote.models.response.Invoice
import com.ixridex.a4client.ui.common.widget.InvoiceEmailView
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Call

class InvoiceRequestCallback(
    private val listener: CheckInvoiceClickListener,
    context: Context?,
    type: Type,
    type1: Type
) : RestResponse<Invoice, InvoiceError>(
    context,
    type,
    type1
) {
    override fun onResponseRequest(
        call: Call<ResponseBody>,
        response: Invoice
    ) {
        listener.fragment.hostActivity.showFullProgress(false)
        // When no invoice is needed the view is left unchanged; otherwise it shows whether the
        // invoice was sent and to which address.
        if (response.isInvoiceNeeded)
            listener.fragment.view?.findViewById<InvoiceEmailView>(R.id.invoiceMail)?.showMessage(
                response.isInvoiceSent,
                response.invoiceEmail
            )
    }

    override fun onErrorRequest(
        call: Call<ResponseBody>,
        error: InvoiceError
    ) {
        listener.fragment.hostActivity.showFullProgress(false)
    }

    override fun onFailureRequest(
        call: Call<ResponseBody>,
        error: Throwable
    ) {
        listener.fragment.hostActivity.showFullProgress(false)
    }
}
