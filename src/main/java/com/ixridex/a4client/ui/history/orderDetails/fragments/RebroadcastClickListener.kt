/*
 * Handles the toolbar's rebroadcast button by loading a rebroadcast questionnaire for the order
 * and opening the next order-creation screen. `QuestionnaireLoader.loadRebroadcast` reports
 * through the listener: loading toggles the host activity's full-screen progress, and errors and
 * failures are toasted. A success starts either the notice screen or the add-order screen with the
 * questionnaire, then closes the current activity.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.methods.get.QuestionnaireLoader
import com.ixridex.a4client.remote.models.error.QuestionnaireError
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire
import com.ixridex.a4client.ui.addorder.AddOrderActivity
import com.ixridex.a4client.ui.addorder.NoticeActivity
import com.ixridex.a4client.ui.common.widget.toolbars.SanaOrderDetailsToolbar
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity
import com.ixridex.a4client.utils.ReleaseUtil

class RebroadcastClickListener(private val toolbar: SanaOrderDetailsToolbar,
                               private val fragment: AcharReceivedOrInProgressFragment,
                               private val order: MyOrder)
    : SanaOrderDetailsToolbar.OnRebroadcastClickListener {

    override fun onRebroadcastClick() {
        QuestionnaireLoader.loadRebroadcast(toolbar.context,
                order.id, object : OnServerResponseListener<Questionnaire, QuestionnaireError> {
            override fun onSuccess(response: Questionnaire) {
                // A questionnaire that carries a notice goes to `NoticeActivity` first, and one
                // without a notice goes straight to `AddOrderActivity`.
                if (response.notice != null) {
                    fragment.startActivity(NoticeActivity.newIntent(toolbar.context, response))
                } else {
                    fragment.startActivity(AddOrderActivity.newIntent(toolbar.context, response))
                }
                // This sets `slide_up` as the enter animation and `slide_down` as the exit
                // animation for the activity switch, so it has to come after `startActivity`. If
                // the fragment is detached, the safe call skips both this and the finish.
                fragment.activity?.overridePendingTransition(R.anim.slide_up, R.anim.slide_down)
                fragment.activity?.finish()
            }

            // Non-production builds show the error's detail text here and the exception message
            // for failures. Production builds show the same generic retry message in both cases.
            override fun onError(error: QuestionnaireError) {
                if (!ReleaseUtil.isProduction)
                    fragment.toast(error.detail)
                else
                    fragment.toast(R.string.error_occurred_try_again)
            }

            override fun onFailure(error: Throwable) {
                if (!ReleaseUtil.isProduction)
                    fragment.toast(error.message)
                else
                    fragment.toast(R.string.error_occurred_try_again)
            }

            // The progress is shown on the host activity rather than the fragment, so it covers
            // the whole screen while the questionnaire loads.
            override fun loading(activate: Boolean) {
                fragment.hostActivity.showFullProgress(activate)
            }

        })
    }

}
