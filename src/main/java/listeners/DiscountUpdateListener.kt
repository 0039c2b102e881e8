package listeners

import android.animation.ValueAnimator
import com.ixridex.a4client.ui.common.widget.price.SummaryPriceNewView

/** Shows the animator's value as the discount of a [SummaryPriceNewView]. */
class DiscountUpdateListener(@Suppress("UNUSED_PARAMETER") kind: Int, private val view: SummaryPriceNewView) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        SummaryPriceNewView.onDiscountAnimationUpdate(view, animation)
    }
}
