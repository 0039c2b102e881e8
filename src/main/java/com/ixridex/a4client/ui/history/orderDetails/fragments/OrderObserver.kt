/*
 * Refreshes the order details fragment whenever the observed order changes, calling its rendering
 * steps in a fixed sequence. If no achar is assigned to the order, it shows a toast and leaves the
 * screen instead.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import android.os.Handler
import androidx.lifecycle.Observer
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder

class OrderObserver<T>(private val fragment: AcharReceivedOrInProgressFragment) :
    Observer<MyOrder> {
    override fun onChanged(order: MyOrder) {
        if (order != null) {
            if (order.achars.isEmpty()) {
                fragment.toast("متخصص\u200cای به این سفارش تخصیص پیدا نکرده است! لطفا به پشتیبانی اطلاع دهید")
                // Handler() binds to the current thread's looper, and posting defers the back
                // navigation until after this onChanged call returns.
                Handler().post {
                    fragment.hostActivity.onBackPressed()
                }
            } else {
                fragment.apply {
                    permissionToClose(order)

                    toolbar(order)
                    title(order)
                    status(order)
                    pro(order)
                    trackingCode(order)
                    priceDetails(order)
                    paymentMethod(order)
                    checkInvoice(order)
                    listeners(order)
                    checkAgreement(order)

                }
            }
        }
    }
}
