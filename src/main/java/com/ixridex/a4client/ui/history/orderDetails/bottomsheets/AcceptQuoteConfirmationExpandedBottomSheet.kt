/*
 * Shows a confirmation for a quote passed as JSON in the arguments, with the quote's achar value
 * as the message. Confirming hands the quote to the parent fragment if it implements Callback,
 * then closes. The parent must show this sheet as its child fragment for the callback to be found.
 * Cancel only closes.
 */
package com.ixridex.a4client.ui.history.orderDetails.bottomsheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.gson.GsonMarshaller
import com.ixridex.a4client.gson.GsonUnmarshaller
import com.ixridex.a4client.remote.models.response.Quote
import com.ixridex.a4client.ui.BaseExpandedBottomSheet
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView

/** Asks before a quote is accepted; the fragment that shows it accepts through [Callback]. */
class AcceptQuoteConfirmationExpandedBottomSheet : BaseExpandedBottomSheet() {

    interface Callback {
        fun onAcceptQuoteRequested(quote: Quote)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_order_confirmation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Reads the same key that newInstance writes. Below, a null quote leaves the message empty
        // and makes confirm only close.
        val quote = GsonUnmarshaller.unmarshal(Quote::class.java, arguments?.getString(QUOTE_KEY))
        view.findViewById<MyTextView>(R.id.confirmTitle)?.text = getString(R.string.history_accept_quote_confirm)
        view.findViewById<MyTextView>(R.id.confirmMessage)?.text = quote?.achar?.toString()
        view.findViewById<View>(R.id.confirmOk).click {
            // If the parent is not a Callback, the accept is dropped without notice and the sheet
            // still closes.
            quote?.let { (parentFragment as? Callback)?.onAcceptQuoteRequested(it) }
            dismiss()
        }
        view.findViewById<View>(R.id.confirmCancel).click { dismiss() }
    }

    companion object {
        private const val QUOTE_KEY = "quoteKEY"

        /**
         * The quote travels as a JSON string in the arguments, so it survives the sheet being
         * recreated.
         */
        fun newInstance(quote: Quote) = AcceptQuoteConfirmationExpandedBottomSheet().apply {
            arguments = Bundle().apply { putString(QUOTE_KEY, GsonMarshaller.marshal(quote)) }
        }
    }
}
