package margins

import android.animation.ValueAnimator
import android.widget.LinearLayout
import com.ixridex.a4client.ui.common.widget.price.SummaryPriceNewView
import com.ixridex.a4f3client.R

/**
 * Slides the price pack of a [SummaryPriceNewView] over its discount pack: the animator's value is
 * the pack's top margin.
 */
class DiscountPackMarginListener(
    private val layoutParams: LinearLayout.LayoutParams,
    private val view: SummaryPriceNewView
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        layoutParams.topMargin = animation.animatedValue as Int
        view.findViewById<android.view.View>(R.id.pricePack).layoutParams = layoutParams
    }
}
