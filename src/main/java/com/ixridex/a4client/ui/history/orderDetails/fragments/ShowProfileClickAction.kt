/*
 * Click handler for a quote row's show-profile text. It passes its quote to the factory's
 * OpenAcharProfileAction, which opens that achar's profile.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.remote.models.response.Quote
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView

class ShowProfileClickAction(private val factory: QuoteViewFactory, private val quote: Quote) :
    (MyTextView) -> Unit {
    override fun invoke(it: MyTextView) {
        factory.showProfileClicked(quote)
    }
}
