/*
 * Given an achar, it requests scores for the current order's service UUID. The reply goes to a new
 * ObsoleteProScoresListener that holds this action and that achar.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.remote.models.response.achar.Achar
import com.ixridex.a4client.remote.newbackend.SanaServer

class FetchScoresForAchar(val fragment: QuotesOrObsoleteAcharsFragment) : (Achar) -> Unit {
    override fun invoke(it: Achar) {
        SanaServer.getScores(
            fragment.context,
            fragment.myOrder.serviceUUID,
            ObsoleteProScoresListener(this, it)
        )
    }
}
