/*
 * Sets up the invoice email view for the fragment's order. The view always starts hidden. Only
 * orders outside the listed statuses ask the view model to check for an invoice and get an invoice
 * button listener tied to this action.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.R
import com.ixridex.a4client.enums.OrderStatus
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.ui.common.widget.InvoiceEmailView

class ParseSummaryAction(val fragment: QuotesOrObsoleteAcharsFragment) : () -> Unit {
    override fun invoke() {
        fragment.view!!.findViewById<InvoiceEmailView>(R.id.invoiceMail).gone()
        // The status is lowercased, so the case of the server's value does not change which branch
        // runs. A null status throws.
        when (fragment.myOrder.status!!.toLowerCase()) {
            // Orders in these states get no invoice
            OrderStatus.not_found.toString(),
            OrderStatus.client_not_selected_achar.toString(),
            OrderStatus.late_cancellation_by_achar.toString(),
            OrderStatus.cancel.toString() -> {
            }
            else -> {
                fragment.viewModel.checkInvoice(fragment.myOrder.id)
                fragment.view!!.findViewById<InvoiceEmailView>(R.id.invoiceMail).onInvoiceButtonClickListener = (
                    InvoiceButtonClickListener(
                        this
                    )
                )
            }
        }
    }

}
