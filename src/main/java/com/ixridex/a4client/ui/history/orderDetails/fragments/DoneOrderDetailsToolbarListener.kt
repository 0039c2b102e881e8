/*
 * Handles the rebroadcast button in the toolbar of a finished order's details screen. It asks the
 * server for a questionnaire built from this order's id. On success it opens the next screen and
 * closes the current activity. Errors and failures become toasts, with detail outside production
 * and a generic message in production, while the loading callback drives a full-screen progress
 * overlay.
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

class DoneOrderDetailsToolbarListener(private val toolbar: SanaOrderDetailsToolbar,
                                      private val fragment: DoneOrderDetailsFragment,
                                      private val order: MyOrder) : SanaOrderDetailsToolbar.OnRebroadcastClickListener {

    override fun onRebroadcastClick() {
        // The toolbar's context drives the request, and every callback routes its UI work through
        // the fragment.
        QuestionnaireLoader.loadRebroadcast(toolbar.context, order.id, object : OnServerResponseListener<Questionnaire, QuestionnaireError> {
            override fun onSuccess(response: Questionnaire) {
                // A questionnaire with a notice shows the notice first, otherwise the order form opens directly
                if (response.notice != null) {
                    fragment.startActivity(NoticeActivity.newIntent(toolbar.context!!, response))
                } else {
                    fragment.startActivity(AddOrderActivity.newIntent(toolbar.context!!, response))
                }
                // The slide animation is set right after the new activity starts, so it applies to
                // that switch, and finishing removes the details screen from the back stack.
                fragment.activity?.overridePendingTransition(R.anim.slide_up, R.anim.slide_down)
                fragment.activity?.finish()
            }

            override fun onError(error: QuestionnaireError) {
                // The server's error detail is shown only in non-production builds.
                if (!ReleaseUtil.isProduction) {
                    fragment.toast(error.detail)
                } else {
                    fragment.toast(R.string.error_occurred_try_again)
                }
            }

            // This covers thrown failures instead of server error responses, with the same
            // production split.
            override fun onFailure(error: Throwable) {
                if (!ReleaseUtil.isProduction) {
                    fragment.toast(error.message)
                } else {
                    fragment.toast(R.string.error_occurred_try_again)
                }
            }

            override fun loading(isLoading: Boolean) {
                // Called with true when the request starts and false when it ends.
                fragment.hostActivity.showFullProgress(isLoading)
            }
        })
    }

}
