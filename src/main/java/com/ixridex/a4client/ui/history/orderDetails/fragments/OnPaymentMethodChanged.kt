/*
 * Sends the order's new payment method to the server when the switch toggles, with true meaning
 * credit, and shows the full-screen progress until the request ends. On success it toasts the
 * server's first message and records CREDIT or CASH on the MyOrder. On an error or network failure
 * it toasts the reason and flips the switchPayment view back, since that view already shows the
 * new choice.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.google.gson.reflect.TypeToken
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.body.PaymentMethod
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.ui.common.widget.MyLabeledSwitch
import okhttp3.ResponseBody
import retrofit2.Call

class OnPaymentMethodChanged(
    private val fragment: BaseFragment<OrderDetailActivity>,
    private val myOrder: MyOrder
) : Function1<Boolean, Unit> {
    override fun invoke(credit: Boolean) {
        fragment.hostActivity.showFullProgress(true)

        val paymentMethod = PaymentMethod(credit)

        val call = ApiFactory.apiLegacy
            .handlePaymentMethod(
                myOrder.id,
                paymentMethod
            )

        // Success and error bodies are both decoded as lists of strings, so one type serves both
        // RestResponse arguments.
        val type = object : TypeToken<List<String>>() {}.type

        call.enqueue(object : RestResponse<List<String>, List<String>>(
            fragment.context,
            type,
            type
        ) {
            override fun onResponseRequest(
                call: Call<ResponseBody>,
                response: List<String>
            ) {
                fragment.hostActivity.showFullProgress(false)
                // Index 0 assumes the server returns at least one message; an empty list throws
                // here.
                fragment.toast(response[0])
                if (credit)
                    // The local order is updated only after the server accepts, so a rejected
                    // change leaves it as it was.
                    myOrder.paymentMethod = "CREDIT"
                else
                    myOrder.paymentMethod = "CASH"
            }

            override fun onErrorRequest(
                call: Call<ResponseBody>,
                error: List<String>
            ) {
                fragment.hostActivity.showFullProgress(false)
                fragment.toast(error[0])

                // Revert the switch to its previous state
                fragment.view?.findViewById<MyLabeledSwitch>(R.id.switchPayment)?.let {
                    it.isOn = !it.isOn
                }
            }

            override fun onFailureRequest(
                call: Call<ResponseBody>,
                error: Throwable
            ) {
                fragment.hostActivity.showFullProgress(false)
                fragment.toast(error.message)

                // Revert the switch to its previous state
                fragment.view?.findViewById<MyLabeledSwitch>(R.id.switchPayment)?.let {
                    it.isOn = !it.isOn
                }
            }
        })
    }
}
