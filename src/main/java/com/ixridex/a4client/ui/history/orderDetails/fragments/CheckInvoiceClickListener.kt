/*
 * Handles the invoice button. When the email in the invoiceMail view passes validation, it shows
 * the full-screen progress and posts that email with the order id. The reply goes to an
 * InvoiceRequestCallback, which hides the progress again.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.R
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.models.body.InvoiceBody
import com.ixridex.a4client.remote.models.error.InvoiceError
import com.ixridex.a4client.remote.models.response.Invoice
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.ui.common.widget.InvoiceEmailView

class CheckInvoiceClickListener(
    val fragment: AcharReceivedOrInProgressFragment,
    private val myOrder: MyOrder
) :
    InvoiceEmailView.InvoiceButtonCallback {

    override fun onInvoiceButtonClick() {

        // An invalid email, or a missing view, makes the comparison with true fail, so nothing is
        // sent and no progress is shown.
        if (fragment.view?.findViewById<InvoiceEmailView>(R.id.invoiceMail)?.validateEmail() == true) {
            fragment.hostActivity.showFullProgress(true)

            val call = ApiFactory.apiLegacy
                .postInvoice(InvoiceBody(fragment.view?.findViewById<InvoiceEmailView>(R.id.invoiceMail)?.getEmail()!!, myOrder.id))

            call.enqueue(
                InvoiceRequestCallback(
                    this,
                    fragment.context,
                    Invoice::class.java,
                    InvoiceError::class.java
                )
            )
        }
    }

}
