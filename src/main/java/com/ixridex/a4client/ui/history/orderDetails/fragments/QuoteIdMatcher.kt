package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.remote.models.response.Quote
import com.ixridex.a4client.remote.newbackend.newmethod.Resource

/**
 * Matches a quote whose id equals the resource's value.
**/
internal class QuoteIdMatcher(private val resource: Resource<*, *>): (Quote) -> Boolean {

    override fun invoke(quote: Quote): Boolean {
        // A vo that is not an Int becomes null, which matches no quote with a non-null id.
        return quote.id == resource.vo as? Int
    }
}
