package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.google.gson.reflect.TypeToken
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.body.PaymentMethod
import com.ixridex.a4client.ui.common.widget.MyLabeledSwitch
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * Sends the chosen payment method to the server and updates the order,
 * or flips the payment switch back when the request fails.
**/
internal class OnPaymentMethodChanged(private val fragment: QuotesOrObsoleteAcharsFragment): (Boolean) -> Unit {

    override fun invoke(credit: Boolean) {
        (fragment.hostActivity as OrderDetailActivity).showFullProgress(true)
        val paymentMethod = PaymentMethod(credit)
        // Gson needs a TypeToken here because List<String>::class would lose the element type to
        // erasure. The same type reads both the success and error bodies.
        val type = object : TypeToken<List<String>>() {}.type

        ApiFactory.apiLegacy.handlePaymentMethod(fragment.myOrder.id, paymentMethod)
            .enqueue(object : RestResponse<List<String>, List<String>>(
                context = fragment.context,
                successType = type,
                errorType = type
            ) {
                override fun onResponseRequest(call: Call<ResponseBody>, response: List<String>) {
                    (fragment.hostActivity as OrderDetailActivity).showFullProgress(false)
                    // Expects at least one message in the list. An empty list makes response[0]
                    // throw.
                    fragment.toast(response[0])
                    // The local order changes only after the server accepts the request: true
                    // stores "CREDIT" and false stores "CASH".
                    if (credit) {
                        fragment.myOrder.paymentMethod = "CREDIT"
                    } else {
                        fragment.myOrder.paymentMethod = "CASH"
                    }
                }

                override fun onErrorRequest(call: Call<ResponseBody>, error: List<String>) {
                    (fragment.hostActivity as OrderDetailActivity).showFullProgress(false)
                    fragment.toast(error[0])
                    // Inverts the switch to undo the user's toggle, so the shown state matches the
                    // order again.
                    fragment.requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment)?.let{
                        it.isOn = !fragment.requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment).isOn
                    }
                }

                override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {
                    (fragment.hostActivity as OrderDetailActivity).showFullProgress(false)
                    // The progress overlay is hidden on every outcome before anything else runs.
                    fragment.toast(error.message)
                    fragment.requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment)?.let{
                        it.isOn = !fragment.requireView().findViewById<MyLabeledSwitch>(R.id.switchPayment).isOn
                    }
                }
            })
    }
}
