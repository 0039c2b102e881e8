/*
 * Checkable row inflated from a layout with a text view tv and an image view iv, toggled by touch.
 * ToggleTouchListener consumes every touch event; on ACTION_UP it calls the stored click listener
 * and then toggles. setOnClickListener only stores that listener, so clicks reach it through this
 * touch path. setChecked updates the text color and the image, then notifies the change listener,
 * but only when the state really changes. All child lookups go through findViewCached.
 */
package com.ixridex.a4client.ui.common.widget.radio

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Checkable
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4f3client.R
import utils.ViewUtils

class MyRadioButton : ConstraintLayout, Checkable{
    /**
     * getOrPut does not keep a null result, so an id that isn't found is looked up again on every
     * call; found views are kept for good.
     */
    private fun findViewCached(@IdRes id: Int): View? {
        return viewCache.getOrPut(id) { findViewById(id) }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    private val viewCache = mutableMapOf<Int, View?>()

    private var changedListener: OnCheckedChangeListener? = null

    private var clickListener: OnClickListener? = null

    /**
     * The row starts unchecked. setupView applies only the unchecked text color, and the image is
     * set on the first state change.
     */
    private var checked = false

    /**
     * Property initializers run before either constructor body, so these colors are ready when
     * setupView uses them.
     */
    private val uncheckedTextColor = ViewUtils.getColor(context, R.color.secondary_text)
    private val checkedTextColor = ViewUtils.getColor(context, R.color.primary_text)


    constructor(context: Context) : super(context) {
        setupView(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setupView(attrs)
    }

    private fun setupView(attrs: AttributeSet?) {

        // When attrs are given, this background is set again or removed according to
        // radioBackground, which defaults to false. So an XML-inflated row without that attribute
        // ends with no background, while the one-argument constructor keeps it.
        setBackgroundResource(R.drawable.cancel_reason_item_bg)

        LayoutInflater.from(context).inflate(R.layout.custom_radio_button, this, true)

        findViewCached(R.id.tv)?.let { it as MyTextView }?.setTextColor(uncheckedTextColor)

        // The touch listener takes the place of normal click handling; see setOnClickListener and
        // ToggleTouchListener.
        setOnTouchListener(ToggleTouchListener())

        if (attrs != null) {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.MyRadioButton, 0, 0)

            // radioText sets the label; radioBackground decides whether the item background is
            // kept or removed.
            findViewCached(R.id.tv)?.let { it as MyTextView }?.text = ta.getString(R.styleable.MyRadioButton_radioText)

            if (ta.getBoolean(R.styleable.MyRadioButton_radioBackground, false)) {
                setBackgroundResource(R.drawable.cancel_reason_item_bg)
            } else {
                setBackgroundResource(0)
            }

            ta.recycle()
        }
    }

    var text: String?
        get() = findViewCached(R.id.tv)?.let { it as MyTextView }?.text.toString()
        set(value) {
            findViewCached(R.id.tv)?.let { it as MyTextView }?.text = value
        }

    /**
     * TextView.getTextSize reports pixels, while the Float setter takes sp.
     */
    var textSize: Float
        get() = (findViewCached(R.id.tv) as MyTextView).textSize
        set(value) {
            (findViewCached(R.id.tv) as MyTextView).textSize = value
        }

    var textStyle: Typeface
        get() = (findViewCached(R.id.tv) as MyTextView).typeface
        set(value) {
            (findViewCached(R.id.tv) as MyTextView).setTypeface(value)
        }

    fun setChangedListener(changedListener: OnCheckedChangeListener) {
        this.changedListener = changedListener
    }

    inner class ToggleTouchListener : OnTouchListener {

        /**
         * Returning true for every action keeps the whole gesture in this view. Only ACTION_UP
         * acts.
         */
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_UP ->  {
                    // The click listener runs before toggle, so it still sees the old checked
                    // state.
                    clickListener?.onClick(this@MyRadioButton)
                    toggle()
                }
            }
            return true
        }
    }

    override fun isChecked(): Boolean {
        return checked
    }

    override fun setChecked(isChecked: Boolean) {
        // Setting the current value again does nothing and does not call the listener.
        if (checked != isChecked) {
            checked = isChecked

            if (checked) {
                findViewCached(R.id.tv)?.let { it as MyTextView }?.setTextColor(checkedTextColor)
                findViewCached(R.id.iv)?.let { (it as AppCompatImageView).setImageResource(R.drawable.checked2) }
            } else {
                findViewCached(R.id.tv)?.let { it as MyTextView }?.setTextColor(uncheckedTextColor)
                findViewCached(R.id.iv)?.let { (it as AppCompatImageView).setImageResource(R.drawable.unchecked2) }
            }

            // The listener runs after the colors and image are updated, and it receives the new
            // state.
            if (changedListener != null) {
                changedListener!!.onCheckedChanged(this, checked)
            }
        }
    }

    override fun setOnClickListener(l: OnClickListener?) {
        clickListener = l
    }

    override fun toggle() {
        // Assigning isChecked calls setChecked, so toggling gets the same visual update and
        // listener call.
        isChecked = !checked
    }

    fun interface OnCheckedChangeListener {
        fun onCheckedChanged(mySelectionButton: MyRadioButton, isChecked: Boolean)
    }
}
