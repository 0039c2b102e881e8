/*
 * Draws a full ring in the divider colour, then over it a green arc starting at the top. The arc's
 * sweep is progress percent of 360 degrees, and setting progress triggers a redraw.
 */
package com.ixridex.a4client.ui.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.ixridex.a4client.extensions.dpF
import com.ixridex.a4client.extensions.getColorEx
import com.ixridex.a4f3client.R

/**
 * A round progress indicator: a gray ring with a green arc that covers [progress] percent of it,
 * drawn clockwise from the top.
 */
class SanaCircleProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    /** 0 to 100. */
    var progress = 0
        set(value) {
            field = value
            // Values are not clamped; 50 sweeps 180 degrees.
            invalidate()
        }

    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = dpF(3)
        strokeCap = Paint.Cap.ROUND
    }
    private val rect = RectF()

    override fun onDraw(canvas: Canvas) {
        // Strokes are centred on the path, so insetting by half the stroke width keeps the ring
        // inside the padded bounds.
        val inset = paint.strokeWidth / 2
        rect.set(paddingLeft + inset, paddingTop + inset, width - paddingRight - inset, height - paddingBottom - inset)
        paint.color = context.getColorEx(R.color.divider)
        canvas.drawOval(rect, paint)
        paint.color = context.getColorEx(R.color.green)
        // -90 degrees is the top. Progress 33 gives 360f * 33 / 100 = 118.8 degrees, since the
        // float keeps the fraction.
        canvas.drawArc(rect, -90f, 360f * progress / 100, false, paint)
    }
}
