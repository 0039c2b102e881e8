/*
 * A fixed-size toggle drawn on a Canvas as a pill-shaped track, a white round thumb and a mark
 * that turns from a cross into a check. One progress value, from 0 for off to 1 for on, drives
 * every drawing step. Setting checked starts an animator that moves progress toward the new state,
 * and each frame stores the value and redraws. One Paint is shared and reconfigured before each
 * shape.
 */
package com.ixridex.a4client.ui.common.widget.switches

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.ixridex.a4client.extensions.getColor
import com.ixridex.a4f3client.R
import kotlin.math.sqrt
import util.CoroutineLauncher

class SanaSwitch(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs) {
    interface OnCheckedChangeListener {}

    // The listener is not kept; the getter always returns null.
    var listener: OnCheckedChangeListener?
        get() = null
        set(value) {}

    val paint = Paint().apply {
        isAntiAlias = true
        strokeCap = Paint.Cap.ROUND
    }
    private val width = CoroutineLauncher.dpToPx(48)
    private val height = CoroutineLauncher.dpToPx(30)
    /**
     * width and height are whole pixels, so the halving is integer. The track is inset 3px on each
     * side, so half its height gives fully round ends: a height of 90 gives a track 84 tall and a
     * radius of 42.
     */
    private val radius = height / 2 - 3F
    private val innerRadius = radius * .8F
    private val offTrackColor = this.getColor(R.color.border)
    private val onTrackColor = this.getColor(R.color.green)
    private val offStrokeColor = this.getColor(R.color.border)
    private val onStrokeColor = this.getColor(R.color.green)
    private val trackRect = RectF()
    private var progress = 0F
    private val animator = ValueAnimator().apply {
        addUpdateListener{
            progress = it.animatedValue as Float
            invalidate()
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator) {
            }

            override fun onAnimationEnd(p0: Animator) {
                listener?.let {
                }
            }

            override fun onAnimationCancel(p0: Animator) {
            }

            override fun onAnimationStart(p0: Animator) {
            }

        })
    }

    var checked = false
        set(value){
            if(field == value){
                return
            }

            field = value
            // Reading checked here already returns the new value. Starting from the current
            // progress lets a toggle made mid-animation reverse smoothly, for example going from
            // 0.4 back to 0.
            animator.setFloatValues(progress, if (checked) 1F else 0F)
            animator.interpolator = AccelerateDecelerateInterpolator()
            animator.duration = 200
            animator.start()
        }

    /**
     * This runs after the size properties above have been set, because Kotlin runs initialisers in
     * declaration order.
     */
    init {
        trackRect.apply {
            left = 3F
            top = 3F
            right = width - 3F
            bottom = height - 3F
        }
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = blendColors(
            offTrackColor,
            onTrackColor,
            progress
        )
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0F

        canvas.drawRoundRect(trackRect, radius, radius, paint)

        paint.color = blendColors(
            offStrokeColor,
            onStrokeColor,
            progress
        )
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = CoroutineLauncher.dpToPxFloat(1)

        canvas.drawRoundRect(trackRect, radius, radius, paint)
        // The translation below lets the thumb and its mark be drawn around (0, 0), and restore
        // undoes it before the next frame.
        canvas.save()

        // The thumb centre slides from dx to width - dx and keeps the 3px gap. With a width of 144
        // and a height of 90, dx is 45 and the centre moves from 45 to 99.
        val dx = radius + 3
        canvas.translate(dx + progress * (width - 2 * dx), height / 2F)
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        paint.strokeWidth = CoroutineLauncher.dpToPxFloat(1)

        canvas.drawCircle(0F, 0F, radius, paint)
        paint.color = blendColors(
            offStrokeColor,
            onStrokeColor,
            progress
        )
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = CoroutineLauncher.dpToPxFloat(1)

        canvas.drawCircle(0F, 0F, radius, paint)
        // Two strokes that morph from a cross (off) into a check mark (on)
        paint.strokeWidth = CoroutineLauncher.dpToPxFloat(1) * (1 + progress)
        // Take k = innerRadius / √8. At progress 0 this line runs (-k, k)→(k, -k) and the next
        // runs (-k, -k)→(k, k), forming a cross whose arms each measure innerRadius. At 1 they
        // become (0, k)→(2k, -k) and (-k, 0)→(0, k), a check whose corner sits below the centre.
        canvas.drawLine(
            ((progress - 1) * innerRadius / sqrt(8.0)).toFloat(),
            (innerRadius / sqrt(8.0)).toFloat(),
            ((1 + progress) * innerRadius / sqrt(8.0)).toFloat(),
            (-innerRadius / sqrt(8.0)).toFloat(),
            paint
        )
        canvas.drawLine(
            (-innerRadius / sqrt(8.0)).toFloat(),
            ((progress - 1) * innerRadius / sqrt(8.0)).toFloat(),
            ((1 - progress) * innerRadius / sqrt(8.0)).toFloat(),
            (innerRadius / sqrt(8.0)).toFloat(),
            paint
        )
        canvas.restore()
    }

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Each ARGB channel is interpolated linearly and then truncated, so halfway between
         * channel values 0 and 255 gives 127.
         */
        fun blendColors(from: Int, to: Int, ratio: Float): Int {
            val inverseRatio = 1F - ratio
            val a = Color.alpha(from) * inverseRatio + Color.alpha(to) * ratio
            val r = Color.red(from) * inverseRatio + Color.red(to) * ratio
            val g = Color.green(from) * inverseRatio + Color.green(to) * ratio
            val b = Color.blue(from) * inverseRatio + Color.blue(to) * ratio
            return Color.argb(a.toInt(), r.toInt(), g.toInt(), b.toInt())
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The measure specs are ignored, and the view always requests its fixed width and height.
        setMeasuredDimension(width, height)
    }
}
