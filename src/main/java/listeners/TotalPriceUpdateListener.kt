package listeners

import android.animation.ValueAnimator
import com.ixridex.a4client.ui.common.widget.price.SummaryPriceNewView

/** Shows the animator's value as the client price of a [SummaryPriceNewView]. */
class TotalPriceUpdateListener(@Suppress("UNUSED_PARAMETER") kind: Int, private val view: SummaryPriceNewView) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        SummaryPriceNewView.onClientPriceAnimationUpdate(view, animation)
    }
}
