/*
 * Click handler for a quote's reject button. It ignores the clicked button and shows a
 * reject-confirmation bottom sheet for its quote, using the fragment's bottom-sheet presenter and
 * child fragment manager.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.remote.models.response.Quote
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.history.orderDetails.bottomsheets.RejectQuoteConfirmationExpandedBottomSheet

class RejectQuoteClickAction(private val factory: QuoteViewFactory, private val quote: Quote) :
    (MyMaterialButton) -> Unit {
    override fun invoke(it: MyMaterialButton) {
        factory.fragment.bottomSheetPresenter.show(
            factory.fragment.childFragmentManager,
            RejectQuoteConfirmationExpandedBottomSheet.newInstance(quote)
        )
    }
}
