package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.R
import com.ixridex.a4client.events.RefreshOrdersListEvent
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.methods.put.Task
import com.ixridex.a4client.remote.models.error.CancelOrderError
import com.ixridex.a4client.remote.models.response.CancelOrder
import com.ixridex.a4client.ui.common.widget.toolbars.SanaOrderDetailsToolbar
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity
import com.ixridex.a4client.utils.NotificationHelper
import com.ixridex.a4client.utils.ReleaseUtil
import org.greenrobot.eventbus.EventBus

/**
 * Cancels the fragment's order on the server. It implements () -> Unit so it can also be passed
 * wherever a plain action is expected.
 */
class CancelOrderAction(
    private val toolbar: SanaOrderDetailsToolbar,
    private val fragment: QuotesOrObsoleteAcharsFragment
    ) : () -> Unit {

    override fun invoke() {
        cancelOrder()
    }

    fun cancelOrder() {
        // The fragment's cancel_question_id and choiceId must already be set before this call,
        // because onSuccess reads them to report the cancellation reason.
        Task.cancel(toolbar.context, fragment.myOrder.id, object : OnServerResponseListener<CancelOrder, CancelOrderError> {
            override fun onSuccess(response: CancelOrder) {
                NotificationHelper.dismissNotif(fragment.myOrder.id)
                EventBus.getDefault().post(RefreshOrdersListEvent())
                val karfarma = fragment.myOrder.karfarma
                // The reason is reported and the screen finished only when the order has a
                // karfarma.
                if (karfarma != null) {
                    // Report the chosen cancellation reason
                    CancelReasonRequest(fragment.myOrder.id, fragment.cancel_question_id,
                        karfarma.id, fragment.choiceId)
                    EventBus.getDefault().post(RefreshOrdersListEvent())
                    fragment.activity?.finish()
                }
            }
            override fun onError(error: CancelOrderError) {
                fragment.toast(error.error)
            }

            override fun onFailure(error: Throwable) {
                if (!ReleaseUtil.isProduction) {
                    fragment.toast(error.message)
                } else {
                    fragment.toast(R.string.no_response_from_server)
                }
            }

            // Throws ClassCastException if the fragment is hosted by any activity other than
            // OrderDetailActivity.
            override fun loading(isInProgress: Boolean) {
                (fragment.hostActivity as OrderDetailActivity).showFullProgress(isInProgress)
            }

        })
    }
}
