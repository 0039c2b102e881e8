package com.ixridex.a4client.ui.history.orderDetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView

/**
 * A title, a message and up to two labelled buttons. It stands on the back stack, so Back closes
 * it; a button runs its listener, then closes the dialog if the listener left it open.
 */
class CustomDialogFragment : DialogFragment() {
    var title: String? = null
    var message: String? = null
    var buttons: List<Pair<String, View.OnClickListener>> = emptyList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_order_confirmation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Nothing to run after a recreation: the listeners were not kept.
        if (savedInstanceState != null && buttons.isEmpty()) dismissAllowingStateLoss()
        view.findViewById<MyTextView>(R.id.confirmTitle)?.text = title
        view.findViewById<MyTextView>(R.id.confirmMessage)?.text = message
        listOf(R.id.confirmOk, R.id.confirmCancel).forEachIndexed { i, id ->
            val button = view.findViewById<MyMaterialButton>(id)
            val (label, listener) = buttons.getOrNull(i) ?: return@forEachIndexed button.gone()
            button?.text = label
            button.click {
                listener.onClick(it)
                if (isAdded && !isStateSaved) dismiss()
            }
        }
    }
}
