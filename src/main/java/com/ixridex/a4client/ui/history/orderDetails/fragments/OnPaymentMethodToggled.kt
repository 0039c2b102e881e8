/*
 * Adapts the toggle library's switch callback by passing only the new on/off state to the given
 * OnPaymentMethodChanged, ignoring which view switched.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.github.angads25.toggle.interfaces.OnToggledListener
import com.github.angads25.toggle.model.ToggleableView

/**
 * Forwards the payment switch state to [OnPaymentMethodChanged].
**/
internal class OnPaymentMethodToggled(private val onPaymentMethodChanged: OnPaymentMethodChanged): OnToggledListener {

    override fun onSwitched(view: ToggleableView, isOn: Boolean) {
        onPaymentMethodChanged(isOn)
    }
}
