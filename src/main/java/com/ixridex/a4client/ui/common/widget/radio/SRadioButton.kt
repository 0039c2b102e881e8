/*
 * Self-drawn 24x24dp radio circle that animates progress between 0 and 1 whenever checked changes.
 * The fill and stroke colors blend from the border color to green as progress grows. While
 * animating is set, a white check mark is drawn in two strokes: the first grows while progress
 * goes up to 0.5, and the second grows after that. The animator feeds ProgressUpdateListener, and
 * isChecked is an alias of checked for callers that use that name.
 */
package com.ixridex.a4client.ui.common.widget.radio

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import animators.ProgressUpdateListener
import com.ixridex.a4client.extensions.getColor
import com.ixridex.a4f3client.R
import dimens.dpToPx
import dimens.dpToPxFloat
import kotlin.math.sqrt

class SRadioButton(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Mixes each channel linearly: ratio 0 gives color1 and ratio 1 gives color2. A red
         * channel of 0 and 200 at ratio 0.5 gives 100. Results are truncated by toInt, and the
         * ratio is not clamped.
         */
        fun blendColors(color1: Int, color2: Int, ratio: Float): Int {
            val inverseRatio = 1f - ratio
            val a = Color.alpha(color1) * inverseRatio + Color.alpha(color2) * ratio
            val r = Color.red(color1) * inverseRatio + Color.red(color2) * ratio
            val g = Color.green(color1) * inverseRatio + Color.green(color2) * ratio
            val b = Color.blue(color1) * inverseRatio + Color.blue(color2) * ratio
            return Color.argb(a.toInt(), r.toInt(), g.toInt(), b.toInt())
        }
    }

    val paint: Paint = Paint().apply {
        isAntiAlias = true
        strokeCap = Paint.Cap.ROUND
    }

    var progress = 0f

    /**
     * The animation starts from the current progress, so a change mid-animation reverses smoothly;
     * for example, unchecking at 0.4 runs from 0.4 to 0 over 200 ms.
     */
    var checked = false
        set(value) {
            if (field == value) return

            field = value

            animator.setFloatValues(progress, if (value) 1f else 0f)
            animator.interpolator = DecelerateInterpolator()
            animator.duration = 200
            animator.start()
        }


    /** The name the lists use for [checked]. */
    var isChecked: Boolean
        get() = checked
        /**
         * Without a different JVM name, this setter and checked's setter would both compile to
         * setChecked(boolean).
         */
        @JvmName("setCheckedAlias")
        set(value) {
            checked = value
        }

    /**
     * Both sizes are in pixels, and onMeasure uses them as they are.
     */
    private val width = 24.dpToPx()
    private val height = 24.dpToPx()
    /**
     * height / 2 is integer division before 3f is subtracted. At 72 px this gives 36 - 3 = 33, and
     * checkSize is 26.4.
     */
    private val radius = height / 2 - 3f
    private val checkSize = radius * 0.80f

    private val uncheckedFillColor = this.getColor(R.color.border)
    private val checkedFillColor = this.getColor(R.color.green)
    private val uncheckedStrokeColor = this.getColor(R.color.border)
    private val checkedStrokeColor = this.getColor(R.color.green)

    /**
     * Set when an animation starts. onAnimationEnd clears it only when the button is unchecked, so
     * after checking finishes the mark stays drawn.
     */
    private var animating = false

    private val animator = ValueAnimator().apply {
        addUpdateListener(ProgressUpdateListener(this@SRadioButton))
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                animating = true
            }

            override fun onAnimationEnd(animation: Animator) {
                if (checked.not()) animating = false
            }

            override fun onAnimationCancel(animation: Animator) = Unit
            override fun onAnimationRepeat(animation: Animator) = Unit

        })
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        // Drawing coordinates below are relative to the view's center.
        canvas.translate(width / 2f, height / 2f)

        // Fill and stroke use the same radius, and each has its own color blend.
        paint.color = blendColors(uncheckedFillColor, checkedFillColor, progress)
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0f
        canvas.drawCircle(0f, 0f, radius, paint)

        paint.color = blendColors(uncheckedStrokeColor, checkedStrokeColor, progress)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 1.dpToPxFloat()
        canvas.drawCircle(0f, 0f, radius, paint)

        if (animating) {
            paint.strokeWidth = 2.dpToPxFloat()
            paint.color = Color.WHITE

            // The first stroke grows from (-checkSize/√8 - 3, 0). At progress 0 it has zero
            // length; by 0.5 its end reaches (-3, checkSize/√8), and then it stops growing.
            val inner: Float = if (progress > 0.5f) 0.5f else progress

            canvas.drawLine(
                -checkSize.toDouble().div(sqrt(8.0)).toFloat() - 3f,
                0f,
                (-checkSize.toDouble().div(sqrt(2.0))
                    .times((0.5f - inner).toDouble())).toFloat() - 3f,
                checkSize.toDouble().div(sqrt(2.0)).times(inner.toDouble()).toFloat(),
                paint
            )

            // The second stroke starts where the first one ends. At progress 1 it reaches
            // (checkSize/√2 - 3, -checkSize/√8).
            if (progress >= 0.5) {
                canvas.drawLine(
                    -3f,
                    checkSize.toDouble().div(sqrt(8.0)).toFloat(),
                    sqrt(2.0).times(checkSize.toDouble()).times((progress - 0.5f).toDouble()).toFloat() - 3f,
                    ((3f - 4 * progress) * checkSize).toDouble().div(sqrt(8.0)).toFloat(),
                    paint
                )
            }

        }
        canvas.restore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measure specs are ignored, so the view always takes its fixed 24dp size.
        setMeasuredDimension(width, height)
    }
}
