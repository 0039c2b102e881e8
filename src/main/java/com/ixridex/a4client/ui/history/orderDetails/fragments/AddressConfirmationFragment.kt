package com.ixridex.a4client.ui.history.orderDetails.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixridex.a4client.R
import com.ixridex.a4client.enums.AddressType
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.eqIc
import com.ixridex.a4client.remote.models.response.Address
import com.ixridex.a4client.ui.BaseExpandedBottomSheet
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView

/**
 * Shows where the order is to be done (the address, or only its region for an introduction
 * address) and asks the user to confirm it before the order is sent out again. Recreated by the
 * system, it has no callback and closes.
 */
class AddressConfirmationFragment(
    private val title: String? = null,
    private val address: Address? = null,
    private val addressType: String? = null,
    private val callback: AddressCallback? = null
) : BaseExpandedBottomSheet() {

    interface AddressCallback {
        fun onAddressSuccess()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_order_confirmation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (callback == null) return dismiss()
        view.findViewById<MyTextView>(R.id.confirmTitle)?.text = title ?: getString(R.string.history_confirm_address)
        view.findViewById<MyTextView>(R.id.confirmMessage)?.text =
            if (addressType.eqIc(AddressType.introduction.toString())) address?.region?.name else address?.address
        view.findViewById<View>(R.id.confirmOk).click {
            callback.onAddressSuccess()
            dismiss()
        }
        view.findViewById<View>(R.id.confirmCancel).click { dismiss() }
    }
}
