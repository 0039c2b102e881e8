/*
 * Click handler for a cancelled pro's rate button. It passes its achar to the factory's
 * onRateAchar, which fetches that achar's scores.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.remote.models.response.achar.Achar
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton

class RateProClickAction(
    private val factory: ObsoleteProViewFactory,
    private val achar: Achar
) : (MyMaterialButton) -> Unit {
    override fun invoke(it: MyMaterialButton) {
        factory.onRateAchar(achar)
    }
}
