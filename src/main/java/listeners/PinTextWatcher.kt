/*
 * Drives a short animation on the pin field whenever characters are added. Each frame sets the
 * view's alpha and line spacing fields and invalidates the view, and the view's animating flag is
 * set at the start and cleared at the end.
 */
package listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.text.Editable
import android.text.TextWatcher
import android.view.animation.DecelerateInterpolator
import com.ixridex.a4client.extensions.dpF
import com.ixridex.a4client.ui.common.widget.inputs.PinEntryEditText

/**
 * Animates each newly typed digit of a [PinEntryEditText]: it fades in while rising from the line to
 * the height of the other digits.
 */
class PinTextWatcher(private val view: PinEntryEditText) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Only insertions animate. Two pasted digits give count 2 > before 0. A deletion (count 0,
        // before 1), an equal-length replacement, or a view with hasAnimation off returns early.
        if (!view.hasAnimation || count <= before) return
        ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                val fraction = it.animatedValue as Float
                // The fraction 0..1 maps alpha to 0..255 and spacing to 0..12dp, so at fraction
                // 0.5 alpha is 127 and spacing is 6dp.
                view.animatedAlpha = (255 * fraction).toInt()
                view.mLineSpacingAnimated = dpF(12) * fraction
                view.invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    view.animating = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    view.animating = false
                }
            })
            start()
        }
    }

    override fun afterTextChanged(s: Editable?) {}
}
