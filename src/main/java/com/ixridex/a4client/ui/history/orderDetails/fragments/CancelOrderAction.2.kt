package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.R
import com.ixridex.a4client.events.RefreshOrdersListEvent
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.methods.put.Task
import com.ixridex.a4client.remote.models.error.CancelOrderError
import com.ixridex.a4client.remote.models.response.CancelOrder
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.ui.common.widget.toolbars.SanaOrderDetailsToolbar
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity
import com.ixridex.a4client.utils.ReleaseUtil
import org.greenrobot.eventbus.EventBus

/**
 * Runs the cancel request for one order. Being a () -> Unit, it can be passed wherever a plain
 * callback is expected.
 */
internal class CancelOrderAction(private val toolbar: SanaOrderDetailsToolbar,
                                 private val fragment: OrderDetailsFragment,
                                 private val order: MyOrder) : () -> Unit {
    override fun invoke() {
        cancelOrder()
    }

    /**
     * The cancel reason is read from the fragment, so it must be stored there before this runs.
     */
    fun cancelOrder() {
        Task.cancel(toolbar.context, order.id, object : OnServerResponseListener<CancelOrder, CancelOrderError> {
            override fun onSuccess(response: CancelOrder) {
                EventBus.getDefault().post(RefreshOrdersListEvent())
                val karfarma = order.karfarma
                // With no karfarma, no reason is posted and the screen stays open.
                if (karfarma != null) {
                    // The arguments go in as order, question, karfarma, choice. The request body
                    // takes them as order, karfarma, question, choice.
                    PostCancelReasonAction.invoke(order.id, fragment.cancel_question_id, karfarma.id, fragment.choiceId)
                    EventBus.getDefault().post(RefreshOrdersListEvent())
                    fragment.activity?.finish()
                }
            }

            override fun onError(error: CancelOrderError) {
                fragment.toast(error?.error)
            }

            override fun onFailure(error: Throwable) {
                // Only non-production builds show the raw exception message.
                if (!ReleaseUtil.isProduction) {
                    fragment.toast(error?.message)
                } else {
                    fragment.toast(R.string.no_response_from_server)
                }
            }

            // Throws ClassCastException if the host activity is not an OrderDetailActivity.
            override fun loading(isLoading: Boolean) {
                (fragment.hostActivity as OrderDetailActivity).showFullProgress(isLoading)
            }
        })
    }
}
