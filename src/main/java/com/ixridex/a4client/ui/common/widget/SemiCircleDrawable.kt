/*
 * Fills the shape below a horizontal line at y = radius with white, together with a semicircular
 * bump of that radius that rises from the line's center to the top edge. It then strokes the top
 * outline of that shape in the divider color. Each draw rebuilds the clip outline from the current
 * bounds. A DIFFERENCE clip keeps the area above the line and outside the bump unpainted. The
 * radius and paint are fixed at construction from the given context.
 */
package com.ixridex.a4client.ui.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Region
import android.graphics.drawable.Drawable
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.dpF
import com.ixridex.a4client.extensions.getColorEx

class SemiCircleDrawable(val context: Context): Drawable() {

    /**
     * Half the bump's width, and also the line's distance from the top. With width 300 the bump
     * spans x 105 to 195.
     */
    val radius = dpF(45)
    private val pathToClip = Path()
    private val pathToDraw = Path()
    val paint = Paint().apply {
        isAntiAlias = true
        color = context.getColorEx(R.color.divider)
        style = Paint.Style.STROKE
        strokeWidth = dpF(2)
    }
    val rect = RectF()

    override fun draw(canvas: Canvas) {
        val centerX = bounds.width()/2
        val width = bounds.width()

        pathToClip.reset()
        pathToClip.moveTo(0f, 0f)
        pathToClip.lineTo(width.toFloat(), 0f)
        pathToClip.rLineTo(0f, radius)
        // This ends at (centerX + radius, radius), the arc's starting point at angle 0, so the arc
        // joins without an extra segment.
        pathToClip.rLineTo(-centerX + radius, 0f)
        rect.left = centerX.toFloat()-radius
        rect.top = 0f
        rect.right = centerX.toFloat()+radius
        rect.bottom = radius*2
        // A sweep of -180 from angle 0 runs counterclockwise over the top of rect to its left end,
        // so the clip outline follows the bump.
        pathToClip.arcTo(rect, 0f, -180f)
        pathToClip.rLineTo(-(centerX-radius), 0f)
        pathToClip.close()
        // Excluding the region above the line outside the bump makes drawColor fill only the bump
        // and the band below y = radius.
        canvas.clipPath(pathToClip, Region.Op.DIFFERENCE)
        canvas.drawColor(context.getColorEx(R.color.white))

        pathToDraw.reset()
        pathToDraw.moveTo(0f, radius)
        pathToDraw.rLineTo(centerX.toFloat()-radius, 0f)
        pathToDraw.arcTo(rect, -180f, 180f)
        pathToDraw.rLineTo(centerX.toFloat()-radius, 0f)
        pathToDraw.close()

        canvas.drawLine(0f, radius, centerX.toFloat()-radius, radius, paint)
        // This uses the same rect, starting at the left end (-180) and sweeping 180 clockwise over
        // the top. It traces the bump between the two straight strokes.
        canvas.drawArc(rect, -180f, 180f, false, paint)
        canvas.drawLine(centerX.toFloat()+radius, radius, width.toFloat(), radius, paint)
    }

    override fun setAlpha(alpha: Int) {

    }

    override fun setColorFilter(colorFilter: ColorFilter?) {

    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
