/*
 * Sends a chosen cancellation reason for an order. The object is itself a four-Int function, so
 * callers invoke it like a function, and the request is queued without waiting for a reply.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.models.body.CancelReasonBody
import com.ixridex.a4client.remote.models.error.CancelReasonPostError
import com.ixridex.a4client.remote.models.response.CancelReason

object CancelReasonRequest : (Int, Int, Int, Int) -> Unit {

    override fun invoke(order_id: Int, cancel_question_id: Int, karfarma_id: Int, choice_id: Int) {
        // The body takes karfarma_id before cancel_question_id, which is not the order invoke
        // receives them in, so callers must pass arguments in invoke's order.
        ApiFactory.apiLegacy.postCancelReason(CancelReasonBody(order_id, karfarma_id,
            cancel_question_id, choice_id))
            .enqueue(CancelReasonCallback(SanaApp.instance, CancelReason::class.java, CancelReasonPostError::class.java))
    }
}
