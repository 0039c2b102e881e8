/*
 * Styles a NumberPicker: it blocks its input field from taking focus, recolours the selection
 * divider and gives every EditText child the app font at 14sp. The styling hook runs from each
 * addView overload, so it reaches whichever child the framework adds through any path.
 * setDisplayedValues swaps the labels for a list of strings and resizes the value range to match.
 */
package com.ixridex.a4client.ui.common.widget

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.NumberPicker
import com.ixridex.a4f3client.R
import fonts.AppFonts
import utils.ViewUtils

class SanaNumberPicker(context: Context, attributeSet: AttributeSet?) :
    NumberPicker(context, attributeSet) {
    init {
        // Child views cannot take focus, so the inner EditText does not get focus for typing.
        descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        val dividerColor = ViewUtils.getColor(context, R.color.secondary_text)
        try {
            // The selection divider is a private field of NumberPicker, so it is replaced via reflection
            val selectionDividerFields = NumberPicker::class.java.declaredFields
            // Every declared field with that name is replaced with a plain drawable in the
            // secondary text colour.
            for (selectionDividerField in selectionDividerFields) {
                if (selectionDividerField.name == "mSelectionDivider") {
                    selectionDividerField.isAccessible = true
                    selectionDividerField[this] = ColorDrawable(dividerColor)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {
        /**
         * Children that are not an EditText are left untouched.
         */
        fun applyEditTextStyle(child: View) {
            if (child is EditText) {
                child.typeface = AppFonts.defaultTypeface()
                child.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            }
        }
    }

    /**
     * Each overload first adds the child through the superclass, then styles it.
     */
    override fun addView(child: View) {
        super.addView(child)
        applyEditTextStyle(child)
    }

    override fun addView(child: View, index: Int) {
        super.addView(child, index)
        applyEditTextStyle(child)
    }

    override fun addView(child: View, width: Int, height: Int) {
        super.addView(child, width, height)
        applyEditTextStyle(child)
    }

    override fun addView(child: View, params: ViewGroup.LayoutParams) {
        super.addView(child, params)
        applyEditTextStyle(child)
    }

    override fun addView(
        child: View,
        index: Int,
        params: ViewGroup.LayoutParams
    ) {
        super.addView(child, index, params)
        applyEditTextStyle(child)
    }

    /**
     * A null or empty list is ignored and the current labels stay.
     */
    fun setDisplayedValues(values: List<String>?) {
        values?.apply {
            if (isNotEmpty()) {
                val displayed = Array(size) { this@apply[it] }
                // NumberPicker rejects a labels array shorter than its current range, so the range
                // is shrunk first. For example, with a range of 0 to 9 and three new labels, max
                // becomes 0, the three labels are set, and then max becomes 2.
                this@SanaNumberPicker.maxValue = 0
                this@SanaNumberPicker.displayedValues = displayed
                this@SanaNumberPicker.maxValue = size - 1
            }
        }
    }

}
