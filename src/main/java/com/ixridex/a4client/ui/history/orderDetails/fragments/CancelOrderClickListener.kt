/*
 * Opens the cancellation dialog when the toolbar's cancel button is pressed. Once the user picks a
 * question and a choice, it stores both ids on the fragment and then calls `sendCancel` on the
 * shared `CancelOrderAction`.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.ui.common.widget.toolbars.SanaOrderDetailsToolbar
import com.ixridex.a4client.ui.history.orderDetails.OrderCancellationDialog

class CancelOrderClickListener(private val toolbar: SanaOrderDetailsToolbar,
                               private val cancelOrder: CancelOrderAction,
                               private val fragment: AcharReceivedOrInProgressFragment,
                               private val order: MyOrder)
    : SanaOrderDetailsToolbar.OnOrderCancelClickListener {

    override fun onOrderCancelClick() {

        val dialog = OrderCancellationDialog(toolbar.context!!)
        dialog.setListener(object : OrderCancellationDialog.Callback {
            override fun onCancelOrder(cancel_question_id: Int, choice_id: Int) {
                // These must be set before `sendCancel`, because `CancelOrderAction` reads them
                // back from the fragment when the server confirms the cancel.
                fragment.cancel_question_id = cancel_question_id
                fragment.choiceId = choice_id
                cancelOrder.sendCancel()
            }
        })
        dialog.show()
    }
}
