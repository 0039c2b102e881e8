/*
 * Builds the row view for one quote in the order's quote list. It fills in the name, the price or
 * tavafoghiGroup, the score, the image and the comment. It then attaches three click actions, and
 * each holds this factory and the quote, so every row's buttons act on their own quote and reach
 * the fragment and the profile action through the factory.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.Group

import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.hide
import com.ixridex.a4client.extensions.sep
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.models.Score
import com.ixridex.a4client.remote.models.response.Quote
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.common.widget.imageview.SanaCircleImageView
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView

class QuoteViewFactory(val fragment: QuotesOrObsoleteAcharsFragment, val showProfileClicked: OpenAcharProfileAction) :
    (Quote) -> View {
    override fun invoke(quote: Quote): View {
        // Inflating with a null parent means the layout params on the layout's root are not
        // applied.
        val view = LayoutInflater.from(fragment.context).inflate(R.layout.item_quote, null)
        view.findViewById<MyTextView>(R.id.name).apply {
            // A quote without an achar gets a null name, hidden score texts and a null image.
            text = quote.achar?.toString()
        }
        view.id = quote.id
        // Only a positive price shows the exact group with the formatted price. A price of 0 or
        // less shows tavafoghiGroup instead.
        if (quote.price > 0) {
            view.findViewById<Group>(R.id.tavafoghiGroup).hide()
            view.findViewById<Group>(R.id.exactGroup).show()
            view.findViewById<MyTextView>(R.id.tvPrice).setText("${quote.price.sep()}")
        } else {
            view.findViewById<Group>(R.id.tavafoghiGroup).show()
            view.findViewById<Group>(R.id.exactGroup).hide()
        }
        val score: Score? = quote.achar?.score
        // The score texts show only when there is a score whose rate is above 0. For example, a
        // rate of 0 hides both texts.
        if (score != null && score.rate > 0) {
            view.findViewById<MyTextView>(R.id.tvScore).show()
            view.findViewById<MyTextView>(R.id.tvWeight).show()
            view.findViewById<MyTextView>(R.id.tvScore).text = "${score.rate}"
            view.findViewById<MyTextView>(R.id.tvWeight).show()
            view.findViewById<MyTextView>(R.id.tvWeight).text = "${score.toString()}"
        } else {
            view.findViewById<MyTextView>(R.id.tvScore).hide()
            view.findViewById<MyTextView>(R.id.tvWeight).hide()
        }
        view.findViewById<SanaCircleImageView>(R.id.imageView1).loadImage(quote.achar?.profileImage)
        view.findViewById<MyTextView>(R.id.tvComment).text = quote.description
        view.findViewById<MyTextView>(R.id.showProfile).click(ShowProfileClickAction(this, quote))
        // The button with id rateCancellerPro rejects this quote here.
        view.findViewById<MyMaterialButton>(R.id.rateCancellerPro).click(RejectQuoteClickAction(this, quote))
        view.findViewById<MyMaterialButton>(R.id.acceptQuoteBtn).click(AcceptQuoteClickAction(this, quote))
        return view
    }
}
