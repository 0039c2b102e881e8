/*
 * Draws a horizontal stroke across the vertical middle of its bounds, with a length that follows
 * animProgress as a fraction of the bounds width. Assigning animProgress triggers a redraw, and
 * draw rebuilds the one reused path from the current bounds each time, so callers drive the
 * animation only by setting that property.
 */
package com.ixridex.a4client.ui.common.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import com.ixridex.a4client.R
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.extensions.dpF

class AnimatedLineDrawable: Drawable(){

    /**
     * The fraction of the width to cover. For example, 0.5 on a bounds 200 wide ends the line at x
     * = 100, and 0 leaves a zero-length line. Values are not clamped to 0..1.
     */
    var animProgress = 0f
        set(value){
            field = value
            // invalidateSelf asks the drawable's callback to redraw, so every progress change
            // appears without any further call.
            invalidateSelf()
        }

    val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        color = SanaApp.instance.resources.getColor(R.color.gray)
        strokeWidth = dpF(1)
    }
    val path = Path()

    override fun draw(canvas: Canvas) {
        path.reset()
        // Integer division picks the middle row, so a height of 5 gives y = 2.
        path.moveTo(0f, (bounds.height()/2).toFloat())
        path.lineTo(bounds.width() * animProgress, (bounds.height()/2).toFloat())
        canvas.drawPath(path, paint)
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        // The filter goes onto the shared paint, so it tints the line from the next draw on.
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
