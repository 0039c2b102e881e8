/*
 * Opens a cancellation dialog when the toolbar's cancel button is tapped. When the user confirms a
 * reason, the chosen question id and choice id are stored on the fragment, and then the cancel
 * action runs.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.ui.common.widget.toolbars.SanaOrderDetailsToolbar
import com.ixridex.a4client.ui.history.orderDetails.OrderCancellationDialog

class CancelClickListener internal constructor(private val toolbar: SanaOrderDetailsToolbar,
                          private val cancelOrderAction: CancelOrderAction,
                          private val fragment: OrderDetailsFragment,
                          private val order: MyOrder) : SanaOrderDetailsToolbar.OnOrderCancelClickListener {
    override fun onOrderCancelClick() {
        val d = OrderCancellationDialog(toolbar.context!!)
        d.setListener(object : OrderCancellationDialog.Callback {
            override fun onCancelOrder(cancel_question_id: Int, choice_id: Int){
                // cancelOrder takes no arguments, so these fields must be set on the fragment
                // before it is called.
                fragment.cancel_question_id = cancel_question_id
                fragment.choiceId = choice_id
                cancelOrderAction.cancelOrder()
            }
        })
        d.show()
    }
}
