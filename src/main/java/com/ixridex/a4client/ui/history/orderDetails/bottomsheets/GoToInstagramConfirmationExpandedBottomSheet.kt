/*
 * A yes/no sheet on the shared order-confirmation layout. It sets a fixed title from a string
 * resource. OK tells the parent fragment through Callback and then dismisses, and Cancel only
 * dismisses. It carries no arguments, so newInstance builds it bare.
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

/** Offers the app's Instagram page; the fragment that shows it opens the page through [Callback]. */
class GoToInstagramConfirmationExpandedBottomSheet : BaseExpandedBottomSheet() {

    interface Callback {
        fun onGoToInstagramRequested()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_order_confirmation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<MyTextView>(R.id.confirmTitle)?.text = getString(R.string.history_go_instagram)
        // The parent is cast with as?, so a parent that does not implement Callback gets no call
        // and the sheet still closes.
        view.findViewById<View>(R.id.confirmOk).click {
            (parentFragment as? Callback)?.onGoToInstagramRequested()
            dismiss()
        }
        view.findViewById<View>(R.id.confirmCancel).click { dismiss() }
    }

    companion object {
        fun newInstance() = GoToInstagramConfirmationExpandedBottomSheet()
    }
}
