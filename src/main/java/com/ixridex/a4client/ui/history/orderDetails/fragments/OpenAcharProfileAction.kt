/*
 * Opens the achar profile screen for a quote, building the intent from the fragment's context. The
 * !! throws if the fragment is detached.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.remote.models.response.Quote
import com.ixridex.a4client.ui.newbackend.acharprofile.AcharProfileActivity

class OpenAcharProfileAction(val fragment: QuotesOrObsoleteAcharsFragment) : (Quote) -> Unit {
    override fun invoke(quote: Quote) {
        val context = fragment.context!!
        fragment.startActivity(AcharProfileActivity.newIntent(context, quote))
    }
}
