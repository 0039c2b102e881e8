package listeners

import android.animation.ValueAnimator
import com.ixridex.a4client.ui.common.widget.price.SummaryPriceNewView

/** Draws the line of a [SummaryPriceNewView] to the animator's fraction (0 to 1). */
class ExpandArrowListener(@Suppress("UNUSED_PARAMETER") kind: Int, private val view: SummaryPriceNewView) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.animatedLineDrawable.animProgress = animation.animatedValue as Float
    }
}
