/*
 * Handles the toolbar's rebroadcast tap by loading a questionnaire for the order. On success it
 * opens either a notice screen or the add-order screen with that questionnaire, then closes the
 * host activity. Errors and failures show a toast whose text depends on whether the build is
 * production. The loader reports progress through loading, which shows or hides a full-screen
 * progress view on the host activity.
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

class RebroadcastListener(private val toolbar: SanaOrderDetailsToolbar,
                          private val fragment: OrderDetailsFragment,
                          private val order: MyOrder) : SanaOrderDetailsToolbar.OnRebroadcastClickListener {
    override fun onRebroadcastClick() {
        QuestionnaireLoader.loadRebroadcast(toolbar.context, order.id, object : OnServerResponseListener<Questionnaire, QuestionnaireError> {
            override fun onSuccess(response: Questionnaire) {
                // If the questionnaire has a notice, NoticeActivity opens first. Without one,
                // AddOrderActivity opens directly.
                if (response.notice != null) {
                    fragment.startActivity(NoticeActivity.newIntent(toolbar.context, response))
                } else {
                    fragment.startActivity(AddOrderActivity.newIntent(toolbar.context, response))
                }
                // These calls run after startActivity, so the detail screen slides away and closes
                // behind the new screen. The safe calls skip both steps if the fragment has no
                // activity.
                fragment.activity?.overridePendingTransition(R.anim.slide_up, R.anim.slide_down)
                fragment.activity?.finish()

            }

            override fun onError(error: QuestionnaireError) {
                // Outside production the server's detail text is shown. In production a generic
                // retry message is shown instead.
                if (!ReleaseUtil.isProduction) {
                    fragment.toast(error.detail)
                } else {
                    fragment.toast(R.string.error_occurred_try_again)
                }
            }

            // Network or parsing failures follow the same rule, using the exception message
            // outside production.
            override fun onFailure(error: Throwable) {
                if (!ReleaseUtil.isProduction) {
                    fragment.toast(error.message)
                } else {
                    fragment.toast(R.string.error_occurred_try_again)
                }
            }

            override fun loading(isLoading: Boolean) {
                fragment.hostActivity.showFullProgress(isLoading)
            }
        })
    }
}
