/*
 * Handles the invoice button in an order summary. It checks the e-mail field, shows a full-screen
 * progress indicator, and posts the e-mail with the order id to the legacy API. Each of the three
 * callbacks hides the progress again. Only a successful response whose invoice is needed updates
 * the field with the send result.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.R
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.body.InvoiceBody
import com.ixridex.a4client.remote.models.error.InvoiceError
import com.ixridex.a4client.remote.models.response.Invoice
import com.ixridex.a4client.ui.common.widget.InvoiceEmailView
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Validates the entered e-mail and requests the invoice to be sent to it.
**/
internal class InvoiceButtonClickListener(private val parseSummary: ParseSummaryAction): InvoiceEmailView.InvoiceButtonCallback {

    override fun onInvoiceButtonClick() {
        // The field is looked up again on each click. A missing view or a failed validation yields
        // null or false, and nothing is sent.
        if (parseSummary.fragment.requireView().findViewById<InvoiceEmailView>(R.id.invoiceMail)?.validateEmail() == true
        ) {
            parseSummary.fragment.hostActivity.showFullProgress(true)
            ApiFactory.apiLegacy.postInvoice(
                InvoiceBody(
                    parseSummary.fragment.requireView().findViewById<InvoiceEmailView>(R.id.invoiceMail)?.getEmail()!!,
                    parseSummary.fragment.myOrder.id
                )
            ).enqueue(object : RestResponse<Invoice, InvoiceError>(
                context = parseSummary.fragment.context,
                responseType = Invoice::class.java,
                errorType = InvoiceError::class.java
            ) {
                override fun onResponseRequest(call: Call<ResponseBody>, response: Invoice) {
                    parseSummary.fragment.hostActivity.showFullProgress(false)
                    if (response.isInvoiceNeeded) {
                        // Uses view? rather than requireView() because the response can arrive
                        // after the fragment's view is gone, in which case no message is shown.
                        parseSummary.fragment.view?.findViewById<InvoiceEmailView>(R.id.invoiceMail)?.showMessage(
                            response.isInvoiceSent, response.invoiceEmail
                        )
                    }
                }

                override fun onErrorRequest(call: Call<ResponseBody>, error: InvoiceError) {
                    parseSummary.fragment.hostActivity.showFullProgress(false)
                }

                override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {
                    parseSummary.fragment.hostActivity.showFullProgress(false)
                }
            })
        }
    }
}
