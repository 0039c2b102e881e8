/*
 * Click handler for a quote's accept button. It ignores the clicked button and shows an
 * accept-confirmation bottom sheet for its own quote, using the fragment's bottom-sheet presenter
 * and child fragment manager.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.remote.models.response.Quote
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.history.orderDetails.bottomsheets.AcceptQuoteConfirmationExpandedBottomSheet

class AcceptQuoteClickAction(private val factory: QuoteViewFactory, private val quote: Quote) :
    (MyMaterialButton) -> Unit {
    override fun invoke(it: MyMaterialButton) {
        factory.fragment.bottomSheetPresenter.show(
            factory.fragment.childFragmentManager,
            AcceptQuoteConfirmationExpandedBottomSheet.newInstance(quote)
        )
    }
}
