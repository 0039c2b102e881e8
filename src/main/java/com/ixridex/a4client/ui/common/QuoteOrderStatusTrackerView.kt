/*
 * Custom layout tracking a quote order across five steps: created, pending, select, doing and
 * finish, each an icon joined to the next by a line. Construction prepares purple and gray
 * multiply filters once for all instances and inflates the layout. Each step's icon and text then
 * gets its own tracker click class holding this view. activateUpTo marks every step up to a given
 * index by tinting its icon and swapping in the order-line drawable for the line leading into it.
 */
package com.ixridex.a4client.ui.common

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4f3client.R
import tracker.QuoteCreatedIconClick
import tracker.QuoteCreatedTextClick
import tracker.QuotePendingIconClick
import tracker.QuotePendingTextClick
import tracker.QuoteSelectIconClick
import tracker.QuoteSelectTextClick
import tracker.QuoteDoingIconClick
import tracker.QuoteDoingTextClick
import tracker.QuoteFinishIconClick
import tracker.QuoteFinishTextClick

class QuoteOrderStatusTrackerView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Public so outside code can attach a receiver; onStatusSelected carries the chosen status as
     * a string.
     */
    var listener: QuoteStatusListener? = null
    interface QuoteStatusListener{
        fun onStatusSelected(status: String)
    }

    /**
     * Both filters are companion fields, so only the first view constructed creates them,
     * resolving the colors with its own context.
     */
    init {
        if (inactiveFilter == null)
            inactiveFilter = PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.gray4),
                PorterDuff.Mode.MULTIPLY
            )
        if (activeFilter == null)
            activeFilter = PorterDuffColorFilter(
                ContextCompat.getColor(context, R.color.purple),
                PorterDuff.Mode.MULTIPLY
            )
        // Inflation must come before the findViewById calls below, which would otherwise find no
        // children; the safe calls skip any view the layout lacks.
        inflate(context, R.layout.layout_quote_order_status_tracker_view, this)
        findViewById<AppCompatImageView>(R.id.ivOrderCreated)?.setOnClickListener(QuoteCreatedIconClick(this))
        findViewById<MyTextView>(R.id.tvOrderCreated)?.setOnClickListener(QuoteCreatedTextClick(this))

        findViewById<AppCompatImageView>(R.id.ivPending)?.setOnClickListener(QuotePendingIconClick(this))
        findViewById<MyTextView>(R.id.tvPending)?.setOnClickListener(QuotePendingTextClick(this))

        findViewById<AppCompatImageView>(R.id.ivSelect)?.setOnClickListener(QuoteSelectIconClick(this))
        findViewById<MyTextView>(R.id.tvSelect)?.setOnClickListener(QuoteSelectTextClick(this))

        findViewById<AppCompatImageView>(R.id.ivDoing)?.setOnClickListener(QuoteDoingIconClick(this))
        findViewById<MyTextView>(R.id.tvDoing)?.setOnClickListener(QuoteDoingTextClick(this))

        findViewById<AppCompatImageView>(R.id.ivFinish)?.setOnClickListener(QuoteFinishIconClick(this))
        findViewById<MyTextView>(R.id.tvFinish)?.setOnClickListener(QuoteFinishTextClick(this))
    }

    /**
     * Each step n from 1 to 4 also fills lineN, the line leading into that step, while step 0 has
     * no line. Indexes outside 0..4 change nothing, and nothing here removes a tint once it is
     * set.
     */
    private fun setActive(state: Int) {
        when (state) {
            0 -> findViewById<AppCompatImageView>(R.id.ivOrderCreated).colorFilter = QuoteOrderStatusTrackerView.Companion.activeFilter
            1 -> {
                findViewById<AppCompatImageView>(R.id.ivPending).colorFilter = QuoteOrderStatusTrackerView.Companion.activeFilter
                findViewById<View>(R.id.line1).background =
                    ContextCompat.getDrawable(context, R.drawable.ic_order_line)
            }
            2 -> {
                findViewById<AppCompatImageView>(R.id.ivSelect).colorFilter = QuoteOrderStatusTrackerView.Companion.activeFilter
                findViewById<View>(R.id.line2).background =
                    ContextCompat.getDrawable(context, R.drawable.ic_order_line)
            }
            3 -> {
                findViewById<AppCompatImageView>(R.id.ivDoing).colorFilter = QuoteOrderStatusTrackerView.Companion.activeFilter
                findViewById<View>(R.id.line3).background =
                    ContextCompat.getDrawable(context, R.drawable.ic_order_line)
            }
            4 -> {
                findViewById<AppCompatImageView>(R.id.ivFinish).colorFilter = QuoteOrderStatusTrackerView.Companion.activeFilter
                findViewById<View>(R.id.line4).background =
                    ContextCompat.getDrawable(context, R.drawable.ic_order_line)
            }
        }
    }

    /**
     * Loops from 0 through state inclusive. activateUpTo(3) tints created, pending, select and
     * doing and fills line1 to line3, leaving finish and line4 as laid out; a negative state does
     * nothing.
     */
    fun activateUpTo(state: Int) {
        for (i in 0..state) setActive(
            i
        )
    }

    companion object {
        private var inactiveFilter: PorterDuffColorFilter? = null
        private var activeFilter: PorterDuffColorFilter? = null
    }
}
