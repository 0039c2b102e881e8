package com.ixridex.a4client.ui.history.orderDetails

import com.ixridex.a4client.ui.viewmodels.OrderDetailsViewModel

/** Asks the Mellat gateway for a payment page; PaymentHandler opens it. */
internal fun startMellatPayment(viewModel: OrderDetailsViewModel, amount: String, callbackUrl: String) {
    viewModel.chargeCreditMellat(amount, callbackUrl)
}

/** Asks the Saman gateway for a payment page; GatewayHandler opens it. */
internal fun startSamanPayment(viewModel: OrderDetailsViewModel, amount: String, callbackUrl: String) {
    viewModel.chargeCreditSaman(amount, callbackUrl)
}
