package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.models.body.CancelReasonBody
import com.ixridex.a4client.remote.models.error.CancelReasonPostError
import com.ixridex.a4client.remote.models.response.CancelReason

/**
 * Fire-and-forget post of the reason chosen when cancelling.
 */
internal object PostCancelReasonAction : (Int, Int, Int, Int) -> Unit {
    override fun invoke(orderId: Int, cancelQuestionId: Int, karfarmaId: Int, choiceId: Int) {
        // Uses the application context because the order screen finishes right after this is
        // enqueued.
        ApiFactory.apiLegacy.postCancelReason(CancelReasonBody(orderId, karfarmaId, cancelQuestionId, choiceId))
                .enqueue(CancelReasonCallback(SanaApp.instance, CancelReason::class.java, CancelReasonPostError::class.java))
    }
}
