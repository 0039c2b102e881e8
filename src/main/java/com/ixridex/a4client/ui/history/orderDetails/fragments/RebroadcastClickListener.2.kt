package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.methods.get.QuestionnaireLoader
import com.ixridex.a4client.remote.models.error.QuestionnaireError
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire
import com.ixridex.a4client.ui.addorder.AddOrderActivity
import com.ixridex.a4client.ui.addorder.NoticeActivity
import com.ixridex.a4client.ui.common.widget.toolbars.SanaOrderDetailsToolbar
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity
import com.ixridex.a4client.utils.ReleaseUtil

class RebroadcastClickListener(
    private val toolbar: SanaOrderDetailsToolbar,
    private val fragment: QuotesOrObsoleteAcharsFragment
) : SanaOrderDetailsToolbar.OnRebroadcastClickListener {

    override fun onRebroadcast() {
        // Loads a new questionnaire built from this order so it can be broadcast again.
        QuestionnaireLoader.loadRebroadcast(toolbar.context, fragment.myOrder.id, object : OnServerResponseListener<Questionnaire, QuestionnaireError> {
            override fun onSuccess(response: Questionnaire) {
                // A questionnaire with a notice opens NoticeActivity first. Otherwise it goes
                // straight to AddOrderActivity.
                if (response.notice != null) {
                    fragment.startActivity(NoticeActivity.newIntent(toolbar.context, response))
                } else {
                    fragment.startActivity(AddOrderActivity.newIntent(toolbar.context, response))
                }
                // Must follow startActivity so the slide animation applies to that transition.
                // Finishing means Back does not return to the old order's details.
                fragment.activity?.overridePendingTransition(R.anim.slide_up, R.anim.slide_down)
                fragment.activity?.finish()
            }

            override fun onError(error: QuestionnaireError) {
                // Raw server details are shown only in non-production builds. Production users get
                // a generic retry message.
                if (!ReleaseUtil.isProduction) {
                    fragment.toast(error.detail)
                } else {
                    fragment.toast(R.string.error_occurred_try_again)
                }
            }

            override fun onFailure(error: Throwable) {
                if (!ReleaseUtil.isProduction) {
                    fragment.toast(error.message)
                } else {
                    fragment.toast(R.string.error_occurred_try_again)
                }
            }

            override fun loading(isInProgress: Boolean) {
                (fragment.hostActivity as OrderDetailActivity).showFullProgress(isInProgress)
            }

        })
    }

}
