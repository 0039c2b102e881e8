/*
 * Builds one row view per cancelled achar. It inflates the item layout, fills in the name from the
 * achar's toString and its profile image, and wires the rate button to a RateProClickAction. That
 * action calls onRateAchar, which fetches the scores for that achar.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import android.view.LayoutInflater
import android.view.View

import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.remote.models.response.achar.Achar
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.common.widget.imageview.SanaCircleImageView
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView

class ObsoleteProViewFactory(
    val fragment: QuotesOrObsoleteAcharsFragment,
    val onRateAchar: FetchScoresForAchar
) : (Achar) -> View {
    override fun invoke(achar: Achar): View {
        val view = LayoutInflater.from(fragment.context).inflate(R.layout.item_pro_cancelled, null)
        view.findViewById<MyTextView>(R.id.name).setText(achar.toString())
        view.findViewById<SanaCircleImageView>(R.id.imageView1).loadImage(achar.profileImage)
        view.findViewById<MyMaterialButton>(R.id.rateCancellerPro).click(RateProClickAction(this, achar))
        return view
    }
}
