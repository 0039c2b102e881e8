/*
 * Draws a five-digit PIN field as a row of underline boxes, with one digit centred above each
 * filled box. The usual EditText text is not drawn. init limits input to five digits and hides the
 * cursor. onDraw lays out the boxes and calls drawCharAt for each typed character, and the wrong
 * flag turns boxes and digits red. When hasAnimation is set, the newest digit is drawn with
 * animatedAlpha and the mLineSpacingAnimated offset; both are public and can be changed between
 * frames.
 */
package com.ixridex.a4client.ui.common.widget.inputs

import com.ixridex.a4client.extensions.getColor
import util.CoroutineLauncher
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Editable
import android.text.InputFilter
import android.text.TextPaint
import android.text.method.DigitsKeyListener
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.widget.EditText
import com.ixridex.a4f3client.R
import listeners.PinTextWatcher
import fonts.AppFonts

class PinEntryEditText(context: Context, attrs: AttributeSet) : EditText(context, attrs) {
    private val colorRed: Int = this.getColor(R.color.red)
    private val colorGreen: Int = this.getColor(R.color.green)
    private val colorPrimaryText: Int = this.getColor(R.color.primary_text)
    private val colorDivider: Int = this.getColor(R.color.divider1)
    /**
     * Maps selected to green, active to red, and focused or unfocused to the divider colour. The
     * first matching state wins, so onDraw queries it with a single state to pick one colour.
     */
    private val stateColors: ColorStateList

    private val boxPaint: Paint
    private val textPaint: TextPaint

    var hasAnimation: Boolean
    var animating: Boolean = false
    var animatedAlpha: Int
    private val boxCount: Int
    private val boxGap: Float
    private val boxWidth: Float
    private val baseOffset: Float
    var mLineSpacingAnimated: Float
    /**
     * Holds per-character advance widths that onDraw fills for the current text. It has boxCount
     * slots, and the five-character length filter keeps the text within that size.
     */
    private val charWidths: FloatArray

    /**
     * Setting this redraws at once only when all boxCount digits are typed. With fewer digits, the
     * new value appears on the next redraw caused by something else.
     */
    var wrong: Boolean = false
        set(state) {
            field = state
            if (getText().length < boxCount) {
                return
            }
            invalidate()
        }

    companion object {
        const val DEFAULT_FLAG = 0
    }

    init {
        val states = arrayOf(
            intArrayOf(android.R.attr.state_selected),
            intArrayOf(android.R.attr.state_active),
            intArrayOf(android.R.attr.state_focused),
            intArrayOf(-android.R.attr.state_focused)
        )
        val colors = intArrayOf(colorGreen, colorRed, colorDivider, colorDivider)
        stateColors = ColorStateList(states, colors)
        val boxPaint = Paint()
        boxPaint.setAntiAlias(true)
        boxPaint.setColor(colorDivider)
        boxPaint.setStyle(Paint.Style.FILL)
        this.boxPaint = boxPaint
        val textPaint = TextPaint()
        textPaint.setAntiAlias(true)
        textPaint.setColor(colorPrimaryText)
        textPaint.setTextSize(CoroutineLauncher.dp(18))
        if (!isInEditMode()) {
            textPaint.setTypeface(AppFonts.typeface())
        }
        this.textPaint = textPaint
        hasAnimation = true
        animatedAlpha = 255
        boxCount = 5
        boxGap = CoroutineLauncher.dp(16)
        boxWidth = CoroutineLauncher.dp(32)
        baseOffset = CoroutineLauncher.dp(12)
        mLineSpacingAnimated = CoroutineLauncher.dp(12)
        charWidths = FloatArray(boxCount)
        // DEFAULT_FLAG is 0 for both the layout direction and the background resource, so the
        // default EditText background is dropped and only the boxes from onDraw show.
        setLayoutDirection(DEFAULT_FLAG)
        setBackgroundResource(DEFAULT_FLAG)
        setTextIsSelectable(false)
        setCursorVisible(false)
        setGravity(Gravity.LEFT)
        setKeyListener(DigitsKeyListener.getInstance("0123456789"))
        setFilters(arrayOf(InputFilter.LengthFilter(boxCount)))
        addTextChangedListener(PinTextWatcher(this))
        // With hasAnimation true, this replaces the value set above with 0, so the newest digit
        // starts level with the underline top, 12dp lower than the settled digits.
        mLineSpacingAnimated = if (hasAnimation) 0.0f else CoroutineLauncher.dp(12)
    }

    /**
     * Centres the character at index on x using its entry in charWidths, so onDraw must fill
     * charWidths first. The baseline sits baseOffset above y, or mLineSpacingAnimated above y when
     * animated. The digit is red while wrong is set.
     */
    fun drawCharAt(canvas: Canvas, text: Editable, index: Int, x: Float, y: Int, animated: Boolean) {
        if (wrong) {
            textPaint.setColor(colorRed)
        } else {
            textPaint.setColor(colorPrimaryText)
        }
        if (animated) {
            textPaint.setAlpha(animatedAlpha)
        } else {
            textPaint.setAlpha(255)
        }
        canvas.drawText(
            text,
            index,
            index + 1,
            x - (charWidths[index] / 2),
            y.toFloat() - if (animated) mLineSpacingAnimated else baseOffset,
            textPaint
        )
    }

    /**
     * Never calls the EditText drawing, so typed text appears only through drawCharAt. The row is
     * centred: 5 boxes of 32dp with 16dp gaps make 224dp, so in a 300dp view the first box starts
     * at 38dp and each later box 48dp further along.
     */
    protected override fun onDraw(canvas: Canvas) {
        setWillNotDraw(false)
        val availableWidth = getWidth()
        val boxesWidth = boxCount.toFloat() * this.boxWidth
        val startPadding = boxesWidth + (this.boxCount - 1).toFloat() * this.boxGap
        val restWidth = availableWidth.toFloat() - startPadding

        // Underlines are drawn 2dp tall from the bottom padding edge, and digits sit above that
        // edge.
        val top = getHeight() - getPaddingBottom()
        val text = getText()
        val textLength = text.length
        textPaint.getTextWidths(text, 0, textLength, charWidths)
        var startX = (restWidth / 2).toInt()
        for (a in 0 until boxCount) {
            if (wrong) {
                boxPaint.setColor(colorRed)
            } else if (a < textLength) {
                boxPaint.setColor(colorGreen)
            } else {
                boxPaint.setColor(colorDivider)
            }
            val drawBackground = a <= textLength
            // This chain sets the colour that is drawn. It is red while wrong. When focused, it is
            // green for typed boxes and the next empty one, and divider for the rest. When
            // unfocused, all boxes use divider.
            if (wrong) {
                boxPaint.setColor(stateColors.getColorForState(intArrayOf(android.R.attr.state_active), Color.GRAY))
            } else if (isFocused()) {
                boxPaint.setColor(stateColors.getColorForState(intArrayOf(android.R.attr.state_focused), Color.GRAY))
                if (drawBackground) {
                    boxPaint.setColor(
                        stateColors.getColorForState(
                            intArrayOf(android.R.attr.state_selected), Color.GRAY
                        )
                    )
                }
            } else {
                boxPaint.setColor(
                    stateColors.getColorForState(
                        intArrayOf(-android.R.attr.state_focused),
                        Color.GRAY
                    )
                )
            }
            canvas.drawRect(startX.toFloat(), top.toFloat(), startX + this.boxWidth, top + CoroutineLauncher.dp(2), boxPaint)
            startX += (this.boxWidth + this.boxGap).toInt()
        }
        var prevStartX = ((width - startPadding) / 2).toInt()
        if (!hasAnimation) {
            for (a in 0 until textLength) {
                drawCharAt(canvas, text, a, boxWidth / 2 + prevStartX, top, false)
                prevStartX += (boxWidth + boxGap).toInt()
            }
        } else {
            // The last character is drawn with the animated alpha and offset
            for (a in 0 until textLength) {
                val startX = prevStartX + boxWidth / 2
                if (a < textLength - 1) {
                    drawCharAt(canvas, text, a, startX, top, false)
                    prevStartX += (boxWidth + boxGap).toInt()
                } else {
                    drawCharAt(canvas, text, a, startX, top, true)
                }
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val handled = super.onTouchEvent(event)
        // Moves the caret to the end after every touch, so digits are only added or removed at the
        // end, matching the left-to-right box order.
        setSelection(getText().length)
        return handled
    }
}
