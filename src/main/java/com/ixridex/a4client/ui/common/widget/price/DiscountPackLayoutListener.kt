/*
 * One-shot global layout listener for SummaryPriceView. Once the view has a nonzero measured size,
 * it stores the discount pack's height and pulls the price pack up by that much through a negative
 * top margin. playAnimations later animates this margin.
 */
package com.ixridex.a4client.ui.common.widget.price

import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixridex.a4f3client.R

class DiscountPackLayoutListener(private val target: View):
        ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val obs = target.viewTreeObserver
        // Calling methods on a dead ViewTreeObserver throws, so return before touching it.
        if (!obs.isAlive) return
        if (target.measuredWidth > 0 && target.measuredHeight > 0) {
            // Removing itself first means the margin is set only once, not on every later layout
            // pass. The cast below requires the target to be a SummaryPriceView.
            target.viewTreeObserver.removeOnGlobalLayoutListener(this)
            (target as SummaryPriceView).apply {

                discountPackHeight = findViewById<ConstraintLayout>(R.id.discountPack).height
                    (findViewById<ConstraintLayout>(R.id.pricePack).layoutParams as LinearLayout.LayoutParams).apply {
                        topMargin = -discountPackHeight
                        findViewById<ConstraintLayout>(R.id.pricePack).layoutParams =
                            this
                    }
            }

        }
    }
}
