/*
 * Draws a layered pyramid chart. onDraw derives the base corners, the apex and the side points at
 * heights chareh1, chareh2 and clientChareh from the view size, the padding and maxChareh. It then
 * fills a lower band, a middle band and a top triangle with curved highlights, and when
 * shouldDrawClientChareh is set it adds an outline, a labelled axis, a marker circle and an
 * optional tooltip. startAnimation grows chareh1 and chareh2 from zero, their setters redrawing on
 * each frame, and shows the marker once both finish. The tooltip opens on a long press or a touch
 * inside the circle and closes on a click; its text is the staticLayout that the urChareh setter
 * builds.
 */
package com.ixridex.a4client.ui.common.widget

import android.animation.AnimatorSet
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.getColor
import com.ixridex.a4f3client.R
import fonts.AppFonts
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt
import utils.CoroutineLauncher

class PyramidView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    /**
     * Strokes the outline, axis and ticks; each tick is shifted by half its strokeWidth so that an
     * edge, not the centre, lies on its level.
     */
    val axisPaint = Paint().apply {
        isAntiAlias = true
        color = Color.parseColor("#848484")
        style = Paint.Style.STROKE
        strokeWidth = CoroutineLauncher.dpToPx(2)
    }
    val bronzePaint = Paint().apply {
        isAntiAlias = true
        color = this@PyramidView.getColor(R.color.red)
        style = Paint.Style.FILL
        strokeWidth = CoroutineLauncher.dpToPx(6)
    }
    val silverPaint = Paint().apply {
        isAntiAlias = true
        color = this@PyramidView.getColor(R.color.gray)
        style = Paint.Style.FILL
    }
    val goldenPaint = Paint().apply {
        isAntiAlias = true
        color = Color.rgb(6, 186, 181)
        style = Paint.Style.FILL
    }
    val circlePaint = Paint().apply {
        isAntiAlias = true
        color = this@PyramidView.getColor(R.color.red)
        style = Paint.Style.FILL
    }
    /**
     * Shared with staticLayout, so the green set just before the tooltip is the colour its text is
     * drawn in.
     */
    val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        color = this@PyramidView.getColor(R.color.primary_text)
        typeface = AppFonts.defaultTypeface()
    }
    /**
     * Also the hit radius in onTouchEvent; changing it redraws.
     */
    var circleRadius: Float = CoroutineLauncher.dpToPx(2)
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Room left of the pyramid for the labels: the axis sits 8dp inside its right edge and the
     * base starts 20dp past it.
     */
    var textWidth: Float = CoroutineLauncher.dpToPx(40)

    val path = Path()

    /**
     * Value mapped to the full height h; each height is h times a value over maxChareh, so it must
     * be non-zero.
     */
    var maxChareh: Float = 1000f
    /**
     * The setter invalidates, which is how each animation frame reaches onDraw.
     */
    var chareh1: Float = 0f
        set(value) {
            field = value
            invalidate()
        }
    var chareh2: Float = 0f
        set(value) {
            field = value
            invalidate()
        }
    var clientChareh = 0f
    /**
     * Moves only the apex c and the golden tip; the side slope runs from a.y to paddingTop, so the
     * sides meet c only when yTop equals paddingTop.
     */
    var yTop: Float = 0f // top of pyramid
        set(value) {
            field = value
            invalidate()
        }

    val a = PointF() // left point of pyramid base rectangle
    val b = PointF() // right point of pyramid base rectangle
    val c = PointF() // top of pyramid
    val d = PointF() // point that chareh1 value exist in for left side of pyramid
    val e = PointF() // point that chareh2 value exist in for left side of pyramid
    val f =
        PointF() // point that chareh2 value exist in for right side of pyramid
    val g =
        PointF() // point that chareh1 value exist in for right side of pyramid
    val circlePoint =
        PointF() // point that the client's chareh value exist in for left side of pyramid

    val bez1 = Path()
    val bez2 = Path()

    var h = 0f // height of pyramid
    var n = 0f // half width of pyramid base rectangle
    /**
     * startAnimation turns on both upper layers; shouldDrawClientChareh is set when the animation
     * ends and gates the outline, axis, labels, marker and tooltip.
     */
    var shouldDrawSilverPart = false
    var shouldDrawGoldenPart = false
    var shouldDrawClientChareh = false
    val urPoint = context.getString(R.string.You_are_here)
    /**
     * The setter rebuilds staticLayout at twice the wider line's width; the second line is value
     * over ratio truncated, e.g. 150 with ratio 1.5 gives 100, so ratio must be set first. It does
     * not redraw, and staticLayout stays unassigned until it runs.
     */
    var urChareh = 0
        set(value) {
            field = value
            val string1 = "\u0686\u0627\u0631\u0647 \u0634\u0645\u0627: $value\n"
            val string2 = "\u062f\u0631\u0635\u062f \u0634\u0645\u0627: ${(value / ratio).toInt()}"
            val w = max(textPaint.measureText(string1), textPaint.measureText(string2))
            staticLayout = StaticLayout(string1 + string2, textPaint,
                w.toInt() * 2,
                Layout.Alignment.ALIGN_CENTER, 2f, 4f, true)
        }
    // inset of the colored parts from the pyramid edges
    val dis = CoroutineLauncher.dpToPx(4)
    var xOff_AB = 0f // x offset for a and b points
    var yOff_AB = 0f // y offset for a and b points
    var showTooltip = false
    val tooltipPath = Path()
    val tooltipPaint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL
        strokeWidth = CoroutineLauncher.dpToPx(1)
    }
    val tooltipRect = RectF()

    init {
        setOnLongClickListener {
            showTooltip = true
            invalidate()
            true
        }
        this.click {
            showTooltip = false
            invalidate()
        }
    }

    /**
     * Recomputes every position from size, padding and the current values, then paints bottom up
     * (lower band, middle band, top triangle, overlay), so later shapes cover earlier ones.
     */
    override fun onDraw(canvas: Canvas) {
        with(a) {
            x = paddingLeft + textWidth + CoroutineLauncher.dpToPx(20)
            y = height.toFloat() - paddingBottom
        }
        with(b) {
            x = width.toFloat() - paddingRight
            y = a.y
        }
        with(c) {
            x = (b.x - a.x) / 2 + a.x
            y = yTop
        }
        h = a.y - paddingTop
        n = c.x - a.x
        // Horizontal shift per pixel of rise along the side, e.g. n = 150 and h = 300 give 0.5.
        val m = n / h // slope of the pyramid sides
        // With h = 300, maxChareh = 1000 and chareh1 = 400, d is 120px above a and 60px right of
        // it for m = 0.5; g mirrors it from b.
        with(d) {
            y = a.y - h * chareh1 / maxChareh
            x = (a.y - y) * m + a.x
        }
        with(e) {
            y = a.y - h * chareh2 / maxChareh
            x = (a.y - y) * m + a.x
        }
        with(g) {
            y = b.y - h * chareh1 / maxChareh
            x = b.x - (b.y - y) * m
        }
        with(f) {
            y = b.y - h * chareh2 / maxChareh
            x = b.x - (b.y - y) * m
        }
        with(circlePoint) {
            y = a.y - h * clientChareh / maxChareh
            x = (a.y - y) * m + a.x
        }
        // A line parallel to the side at distance dis lies dis·sqrt(1+m²) further in, and dis
        // above the base the side is already dis·m in, so the inset corner is their sum: dis = 8
        // and m = 0.5 give 8.94 + 4 = 12.94px.
        xOff_AB = (sqrt(dis.toDouble().pow(2) + (dis * m).toDouble().pow(2)) + dis * m).toFloat()
        yOff_AB = dis

        // create each shape's path and then draw
        // bez1 is drawn over the bronze part, bez2 over the silver part
        bez1.apply {
            reset()
            moveTo(a.x + xOff_AB, a.y - yOff_AB) // A
            // The curve's side ends reach 60% of the lower band, e.g. 72px up on a 120px band.
            val bronzeOffset = h * chareh1 * .6f / maxChareh
            val leftY = a.y - bronzeOffset
            val rightY = b.y - bronzeOffset
            lineTo((a.y - leftY) * m + a.x + dis + 1, leftY)
            // Controls 60% of the band below the base and 1.5 times the band above b make the edge
            // dip near the left and rise near the right: 72px below and 180px above for a 120px
            // band.
            cubicTo(a.x + n * .9f,
                (a.y - d.y) * .6f + a.y,
                g.x - n * .4f,
                b.y - (b.y - g.y) * 1.5f,
                b.x - (b.y - rightY) * m - dis,
                rightY)
            lineTo(b.x - xOff_AB, b.y - yOff_AB) // B
            close()
        }
        bez2.apply {
            reset()
            moveTo(d.x + dis, d.y)
            // The middle curve starts 30% of the way from d's level to e's on the left, ends 70%
            // of the way on the right and bends toward f's height, so its top rises to the right.
            val leftY = d.y - (d.y - e.y) * .3f
            val rightY = g.y - (g.y - f.y) * .7f
            lineTo((d.y - leftY) * m + d.x + dis, leftY)
            quadTo(f.x - (f.x - e.x) * .3f,
                f.y,
                g.x - (g.y - rightY) * m - dis,
                rightY)
            lineTo(g.x - dis, g.y)
            close()
        }
        path.apply {
            reset()
            moveTo(a.x + xOff_AB, a.y - yOff_AB) // A
            lineTo(d.x + dis, d.y)
            lineTo(g.x - dis, g.y)
            lineTo(b.x - xOff_AB, b.y - yOff_AB) // B
            close()
        }
        // Initialiser colours are overwritten each frame; the band is filled first and its curve
        // drawn over it in a lighter shade.
        bronzePaint.color = Color.rgb(98, 222, 199)
        canvas.drawPath(path, bronzePaint)
        bronzePaint.color = Color.rgb(154, 230, 210)
        canvas.drawPath(bez1, bronzePaint)

        if (shouldDrawSilverPart) {
            path.apply {
                reset()
                moveTo(d.x + dis, d.y)
                lineTo(e.x + dis, e.y)
                lineTo(f.x - dis, f.y)
                lineTo(g.x - dis, g.y)
                close()
            }
            silverPaint.color = Color.rgb(26, 204, 198)
            canvas.drawPath(path, silverPaint)
            silverPaint.color = Color.rgb(47, 214, 183)
            canvas.drawPath(bez2, silverPaint)
        }

        if (shouldDrawGoldenPart) {
            path.apply {
                reset()
                moveTo(e.x + dis, e.y)
                // The tip sits sqrt(xOff_AB² + dis²) below c, about 15.2px for xOff_AB = 12.94 and
                // dis = 8, inside the outline.
                lineTo(c.x, (sqrt(xOff_AB.toDouble().pow(2) + dis.toDouble().pow(2)) + c.y).toFloat()) // C
                lineTo(f.x - dis, f.y)
                close()
            }
            canvas.drawPath(path, goldenPaint)
        }

        // The outline uses the raw corners a, c and b, not the inset ones.
        if (shouldDrawClientChareh) {
            path.apply {
                reset()
                moveTo(a.x, a.y)
                lineTo(c.x, c.y)
                lineTo(b.x, b.y)
                close()
            }
            canvas.drawPath(path, axisPaint)

            // vertical axis
            canvas.drawLine(textWidth + paddingLeft - CoroutineLauncher.dpToPx(8),
                height.toFloat() - paddingBottom,
                textWidth + paddingLeft - CoroutineLauncher.dpToPx(8),
                paddingTop.toFloat(),
                axisPaint)

            canvas.drawLine(d.x,
                d.y,
                g.x,
                g.y,
                axisPaint)

            canvas.drawLine(e.x,
                e.y,
                f.x,
                f.y,
                axisPaint)

            // top line
            canvas.drawLine(textWidth + paddingLeft - CoroutineLauncher.dpToPx(8),
                paddingTop + axisPaint.strokeWidth / 2,
                paddingLeft + textWidth,
                paddingTop + axisPaint.strokeWidth / 2,
                axisPaint)

            // chareh1 line
            canvas.drawLine(textWidth + paddingLeft - CoroutineLauncher.dpToPx(8),
                d.y - axisPaint.strokeWidth / 2,
                paddingLeft + textWidth,
                d.y - axisPaint.strokeWidth / 2,
                axisPaint)

            // chareh2 line
            canvas.drawLine(textWidth + paddingLeft - CoroutineLauncher.dpToPx(8),
                e.y - axisPaint.strokeWidth / 2,
                paddingLeft + textWidth,
                e.y - axisPaint.strokeWidth / 2,
                axisPaint)

            // 0 line
            canvas.drawLine(textWidth + paddingLeft - CoroutineLauncher.dpToPx(8),
                a.y - axisPaint.strokeWidth / 2,
                paddingLeft + textWidth,
                a.y - axisPaint.strokeWidth / 2,
                axisPaint)

            // chareh numbers
            textPaint.color = this.getColor(R.color.primary_text)

            textPaint.textSize = CoroutineLauncher.dpToPx(10)
            // Subtracting half of descent + ascent centres the text on its level: ascent -9 and
            // descent 3 put the baseline 3px below. The top label centres on c.y, its tick on
            // paddingTop.
            canvas.drawText("%${maxChareh.toInt()}",
                paddingLeft.toFloat(),
                c.y - ((textPaint.descent() + textPaint.ascent()) / 2),
                textPaint)
            canvas.drawText("%${chareh1.toInt()}",
                paddingLeft.toFloat(),
                d.y - ((textPaint.descent() + textPaint.ascent()) / 2),
                textPaint)
            canvas.drawText("%${chareh2.toInt()}",
                paddingLeft.toFloat(),
                e.y - ((textPaint.descent() + textPaint.ascent()) / 2),
                textPaint)
            canvas.drawText("%0",
                paddingLeft.toFloat(),
                a.y - ((textPaint.descent() + textPaint.ascent()) / 2),
                textPaint)

            // The caption ends at the circle's centre x, with its baseline 2dp above the circle.
            val textUrWidth = textPaint.measureText(urPoint)
            canvas.drawCircle(circlePoint.x, circlePoint.y, circleRadius, circlePaint)
            canvas.drawText(urPoint,
                circlePoint.x - textUrWidth,
                circlePoint.y - circleRadius - CoroutineLauncher.dpToPx(2),
                textPaint)

            if (showTooltip) {
                textPaint.color = this.getColor(R.color.green)
                tooltipPath.reset()
                tooltipRect.apply {
                    // Centred on the marker, staticLayout.width plus 2dp to each side, ending 12dp
                    // above it to leave room for the pointer.
                    left = circlePoint.x - staticLayout.width - CoroutineLauncher.dpToPx(2)
                    top = circlePoint.y - staticLayout.height - CoroutineLauncher.dpToPx(25)
                    right = circlePoint.x + staticLayout.width + CoroutineLauncher.dpToPx(2)
                    bottom = circlePoint.y - CoroutineLauncher.dpToPx(12)
                }
                tooltipPath.addRoundRect(tooltipRect,
                    CoroutineLauncher.dpToPx(4),
                    CoroutineLauncher.dpToPx(4),
                    Path.Direction.CW)
                // Open V from 4dp left of the bottom centre, 4dp down then back up; the fill
                // closes it into a triangle, while the stroke traces only its slanted sides.
                tooltipPath.moveTo(
                    tooltipRect.left + tooltipRect.width() / 2 - CoroutineLauncher.dpToPx(4),
                    tooltipRect.bottom)
                tooltipPath.rLineTo(CoroutineLauncher.dpToPx(4),
                    CoroutineLauncher.dpToPx(4)) // path inside roundRect path (sharp bottom)
                tooltipPath.rLineTo(CoroutineLauncher.dpToPx(4), CoroutineLauncher.dpToPx(-4))
                tooltipPaint.apply {
                    color = Color.parseColor("#FAF9F7")
                    style = Paint.Style.FILL
                }
                canvas.drawPath(tooltipPath, tooltipPaint)
                tooltipPaint.apply {
                    style = Paint.Style.STROKE
                    color = this@PyramidView.getColor(R.color.green)
                }
                canvas.drawPath(tooltipPath, tooltipPaint)

                // remove the bottom border of tooltip
                tooltipPaint.apply { style = Paint.Style.FILL; color = Color.parseColor("#FAF9F7") }
                canvas.drawLine(
                    tooltipRect.left + tooltipRect.width() / 2 - CoroutineLauncher.dpToPx(4),
                    tooltipRect.bottom,
                    tooltipRect.left + tooltipRect.width() / 2 + CoroutineLauncher.dpToPx(4),
                    tooltipRect.bottom,
                    tooltipPaint)

                // text inside tooltip
                canvas.save()
                // save and restore confine this shift to the layout's drawing.
                canvas.translate(tooltipRect.left + paddingLeft + CoroutineLauncher.dpToPx(4),
                    tooltipRect.top + CoroutineLauncher.dpToPx(8))
                staticLayout.draw(canvas)
                canvas.restore()
            }
        }
    }

    /**
     * A down event inside the marker opens the tooltip and returns true without reaching super;
     * all other events go to super, which drives the click and long-click listeners.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {

        val action = event.action

        when (action and MotionEvent.ACTION_MASK) {

            // Euclidean distance: with a 2px radius, a touch 1.5px away hits and one 3px away
            // misses.
            MotionEvent.ACTION_DOWN -> {
                // check for circle touch
                if (sqrt((event.x - circlePoint.x).toDouble().pow(2) + (event.y - circlePoint.y).toDouble().pow(2)) < circleRadius) {
                    showTooltip = true
                    invalidate()
                    return true
                }
            }
        }

        return super.onTouchEvent(event)
    }

    lateinit var staticLayout: StaticLayout
    var set = AnimatorSet()
    /**
     * Divisor for the tooltip's second line, read when urChareh is set.
     */
    var ratio = 1f

    /**
     * Grows the bronze and golden bands from the base to their values, then shows the client's
     * point. All values are on the scale of max.
     */
    fun startAnimation(bronze: Float, golden: Float, client: Float, max: Float) {
        maxChareh = max
        clientChareh = client
        shouldDrawSilverPart = true
        shouldDrawGoldenPart = true
        val bronzeAnimator = android.animation.ValueAnimator.ofFloat(0f, bronze).apply {
            addUpdateListener { chareh1 = it.animatedValue as Float }
        }
        val goldenAnimator = android.animation.ValueAnimator.ofFloat(0f, golden).apply {
            addUpdateListener { chareh2 = it.animatedValue as Float }
        }
        // Cancelling an AnimatorSet still calls onAnimationEnd, so listeners are removed first or
        // the abandoned run would show the marker.
        set.removeAllListeners()
        set.cancel()
        set = AnimatorSet()
        set.playTogether(bronzeAnimator, goldenAnimator)
        set.duration = 600
        set.addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) {
                // Marker, axis and labels wait until both bands reach their values.
                shouldDrawClientChareh = true
                invalidate()
            }
        })
        set.start()
    }


    companion object {
        const val ZERO = 0
    }
}
