/*
 * Custom layout showing three order steps (created, expert, finish) as icons joined by lines,
 * tinting reached steps purple. The constructor builds shared color filters once per process and
 * inflates the layout. It then gives each step's icon and text a tracker click class that holds
 * this view. Callers then call activateUpTo with the index of the last reached step.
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
import tracker.OrderCreatedIconClick
import tracker.OrderCreatedTextClick
import tracker.OrderExpertIconClick
import tracker.OrderExpertTextClick
import tracker.OrderFinishIconClick
import tracker.OrderFinishTextClick

class OrderStatusTrackerView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    /**
     * Set by outside code; the interface reports a selected status as a string.
     */
    var listener: OrderStatusListener? = null
    interface OrderStatusListener{
        fun onStatusSelected(status: String)
    }

    /**
     * The filters live in the companion, so the first instance creates them with its own context
     * and later instances reuse them.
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
        inflate(context, R.layout.layout_order_status_tracker_view, this)
        findViewById<AppCompatImageView>(R.id.ivOrderCreated)?.setOnClickListener(OrderCreatedIconClick(this))
        findViewById<MyTextView>(R.id.tvOrderCreated)?.setOnClickListener(OrderCreatedTextClick(this))

        findViewById<AppCompatImageView>(R.id.ivExpert)?.setOnClickListener(OrderExpertIconClick(this))
        findViewById<MyTextView>(R.id.tvExpert)?.setOnClickListener(OrderExpertTextClick(this))

        findViewById<AppCompatImageView>(R.id.ivFinish)?.setOnClickListener(OrderFinishIconClick(this))
        findViewById<MyTextView>(R.id.tvFinish)?.setOnClickListener(OrderFinishTextClick(this))
    }

    /**
     * Maps step 0 to the created icon, 1 to the expert icon plus line1, and 2 to the finish icon
     * plus line2; other values change nothing. Tints are only ever added, so a later call cannot
     * turn a step back off.
     */
    private fun setActive(state: Int) {
        when (state) {
            0 -> findViewById<AppCompatImageView>(R.id.ivOrderCreated).colorFilter = OrderStatusTrackerView.Companion.activeFilter
            1 -> {
                findViewById<AppCompatImageView>(R.id.ivExpert).colorFilter = OrderStatusTrackerView.Companion.activeFilter
                findViewById<View>(R.id.line1).background =
                    ContextCompat.getDrawable(context, R.drawable.ic_order_line)
            }
            2 -> {
                findViewById<AppCompatImageView>(R.id.ivFinish).colorFilter = OrderStatusTrackerView.Companion.activeFilter
                findViewById<View>(R.id.line2).background =
                    ContextCompat.getDrawable(context, R.drawable.ic_order_line)
            }
        }
    }

    /**
     * Applies every step from 0 through state inclusive. activateUpTo(1) tints the created and
     * expert icons and fills line1; a negative state gives an empty range and does nothing, and
     * values above 2 add nothing beyond step 2.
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
