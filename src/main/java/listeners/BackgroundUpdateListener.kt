package listeners

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable

/** Sets a background's corner radius to the animator's value (pixels). */
class BackgroundUpdateListener(@Suppress("UNUSED_PARAMETER") kind: Int, private val background: GradientDrawable) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        background.cornerRadius = animation.animatedValue as Float
    }
}
