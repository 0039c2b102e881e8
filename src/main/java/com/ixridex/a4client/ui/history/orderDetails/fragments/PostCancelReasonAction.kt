/*
 * Posts the user's cancellation reason to the legacy API asynchronously and enqueues a response
 * handler that does nothing with the result.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.models.body.CancelReasonBody
import com.ixridex.a4client.remote.models.error.CancelReasonPostError
import com.ixridex.a4client.remote.models.response.CancelReason

internal object PostCancelReasonAction : (Int, Int, Int, Int) -> Unit {
    override fun invoke(id: Int, cancel_question_id: Int, karfarma_id: Int, choice_id: Int) {
        // `CancelReasonBody` takes the order id, then the karfarma id, then the question id, then
        // the choice id, which is not the order of this invoke's parameters.
        ApiFactory.getApiLegacy().postCancelReason(
                CancelReasonBody(id, karfarma_id, cancel_question_id, choice_id))
                .enqueue(PostCancelReasonResponse(
                        SanaApp.instance,
                        CancelReason::class.java,
                        CancelReasonPostError::class.java
                ))
    }

}
