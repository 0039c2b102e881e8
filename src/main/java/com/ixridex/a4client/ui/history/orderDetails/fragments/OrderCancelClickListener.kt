/*
 * Handles the toolbar's cancel-order tap by opening a cancellation dialog. When the user confirms,
 * the picked ids are stored on the fragment and then the cancel action runs, so that action reads
 * them as shared fragment state.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.ui.common.widget.toolbars.SanaOrderDetailsToolbar
import com.ixridex.a4client.ui.history.orderDetails.OrderCancellationDialog

class OrderCancelClickListener(
    private val toolbar: SanaOrderDetailsToolbar,
    private val cancelOrderAction: CancelOrderAction,
    private val fragment: QuotesOrObsoleteAcharsFragment
) : SanaOrderDetailsToolbar.OnOrderCancelClickListener {

    override fun onOrderCancelClick() {
        // The context is forced non-null, so a tap while the toolbar has no context throws.
        val dialog = OrderCancellationDialog(toolbar.context!!)
        dialog.setListener(object : OrderCancellationDialog.Callback {
                override fun onCancelOrder(cancel_question_id: Int, choiceId: Int) {
                    // Both fields must be set before cancelOrder runs, or it would read the
                    // previous selection.
                    fragment.cancel_question_id = cancel_question_id
                    fragment.choiceId = choiceId
                    cancelOrderAction.cancelOrder()
                }
            })
        dialog.show()
    }
}
