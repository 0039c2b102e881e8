/*
 * Cancels an order on the server and, if it succeeds, records why and closes the order screen.
 * `sendCancel` is also reached through `invoke` and `cancelOrder`. It calls `Task.cancel`, whose
 * listener toasts errors and shows the host's full-screen progress. On success it posts a list
 * refresh event and sends the fragment's stored question and choice ids to
 * `PostCancelReasonAction`. Those ids must be set on the fragment before the call.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.ui.newbackend.BaseFragment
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

class CancelOrderAction(
        private val toolbar: SanaOrderDetailsToolbar,
        private val fragment: BaseFragment<OrderDetailActivity>,
        private val order: MyOrder
) : () -> Unit {
    override fun invoke() {
        sendCancel()
    }

    fun cancelOrder() = sendCancel()

    /** The question and choice the user gave as the reason, kept by the fragment that asked. */
    private fun reason(): Pair<Int, Int> = when (val f = fragment) {
        is OrderDetailsFragment -> f.cancel_question_id to f.choiceId
        is QuotesOrObsoleteAcharsFragment -> f.cancel_question_id to f.choiceId
        else -> (f as AcharReceivedOrInProgressFragment).let { it.cancel_question_id to it.choiceId }
    }

    fun sendCancel() {
        Task.cancel(toolbar.context, order.id, object : OnServerResponseListener<CancelOrder, CancelOrderError> {
            override fun onSuccess(response: CancelOrder) {

                EventBus.getDefault().post(RefreshOrdersListEvent())
                // The reason post, the second refresh and the finish run only when the order has a
                // karfarma. Otherwise the screen stays open after the first refresh.
                order.karfarma?.let {
                    // `reason()` is evaluated once for each id. The fragment must be one of the
                    // three types it checks, or its else branch throws `ClassCastException`.
                    PostCancelReasonAction(order.id, reason().first, it.id, reason().second)
                    EventBus.getDefault().post(RefreshOrdersListEvent())
                    fragment.activity?.finish()
                }
            }

            override fun onError(error: CancelOrderError) {
                fragment.toast(error.error)
            }

            // Non-production builds show the raw exception message, and production builds show a
            // fixed resource string.
            override fun onFailure(error: Throwable) {
                if (!ReleaseUtil.isProduction) fragment.toast(error.message) else fragment.toast(R.string.no_response_from_server)
            }

            override fun loading(activate: Boolean) {
                fragment.hostActivity.showFullProgress(activate)
            }
        })
    }
}
