/*
 * Follows the same pattern as the other confirmation sheets on dialog_order_confirmation: a fixed
 * title, OK forwards to the parent fragment's Callback and dismisses, and Cancel dismisses. It
 * takes no arguments.
 */
package com.ixridex.a4client.ui.history.orderDetails.bottomsheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.ui.BaseExpandedBottomSheet
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView

/** Asks for a rating in the store; the fragment that shows it opens the store through [Callback]. */
class RateOnBazaarBottomSheet : BaseExpandedBottomSheet() {

    interface Callback {
        fun onRateCafebazaarRequested()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_order_confirmation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<MyTextView>(R.id.confirmTitle)?.text = getString(R.string.history_rate_bazaar)
        // The parent is told before dismiss. A parent that is not a Callback gets no call, and the
        // sheet closes anyway.
        view.findViewById<View>(R.id.confirmOk).click {
            (parentFragment as? Callback)?.onRateCafebazaarRequested()
            dismiss()
        }
        view.findViewById<View>(R.id.confirmCancel).click { dismiss() }
    }

    companion object {
        fun newInstance() = RateOnBazaarBottomSheet()
    }
}
