/*
 * Adapts the toggle library's switch callback to OnPaymentMethodChanged by passing the new on
 * state, where on means credit payment.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.github.angads25.toggle.interfaces.OnToggledListener
import com.github.angads25.toggle.model.ToggleableView

class PaymentMethodToggleListener(private val onPaymentMethodChanged: OnPaymentMethodChanged) :
    OnToggledListener {
    override fun onSwitched(
        toggleableView: ToggleableView,
        isOn: Boolean
    ) {
        onPaymentMethodChanged(isOn)
    }
}
