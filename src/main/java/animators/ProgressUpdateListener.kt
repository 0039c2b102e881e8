package animators

import android.animation.ValueAnimator
import com.ixridex.a4client.ui.common.widget.radio.SRadioButton

/** Moves an [SRadioButton]'s check animation to the animator's value and redraws it. */
class ProgressUpdateListener(private val view: SRadioButton) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        view.progress = animation.animatedValue as Float
        view.invalidate()
    }
}
