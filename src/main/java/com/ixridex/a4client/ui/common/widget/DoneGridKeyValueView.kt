/*
 * Builds a vertical list of key/value rows at runtime, one horizontal LinearLayout per addRow
 * call. Keys are gray and bold in a fixed 85dp column, and values are regular, in the primary text
 * color, and fill the rest of the row.
 */
package com.ixridex.a4client.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import com.ixridex.a4client.extensions.bold
import com.ixridex.a4client.extensions.regular
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4f3client.R
import helpers.CoroutineLauncher
import utils.ViewUtils

open class DoneGridKeyValueView : LinearLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        orientation = VERTICAL
    }

    fun addRow(key: String?, value: String?) {
        // A null or blank value skips the row entirely, but a null key still produces a row with
        // an empty label.
        if (value == null) return
        if (value.isBlank()) return
        val newKeyView = MyTextView(context, null).apply {
            setTextColor(ViewUtils.getColor(context, R.color.gray1))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            this.bold()
            gravity = Gravity.TOP
            text = key
        }
        val newValueView = MyTextView(context, null).apply {
            text = value
            setTextColor(ViewUtils.getColor(context, R.color.primary_text))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            this.regular()
            gravity = Gravity.START
        }
        val keyWidth = CoroutineLauncher.dpToPx(85)
        newKeyView.layoutParams = LayoutParams(keyWidth, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.TOP
        }
        // In the horizontal row, MATCH_PARENT takes the width left after the 85dp key column, less
        // the 12dp right margin.
        newValueView.layoutParams =
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_VERTICAL
                setMargins(0, 0, CoroutineLauncher.dpToPx(12), 0)
            }
        val containerLayout = LinearLayout(context).apply {
            orientation = HORIZONTAL
            weightSum = 6f
            isBaselineAligned = false
            addView(newKeyView)
            addView(newValueView)
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                .apply {
                    // spacing only between rows, not above the first one
                    if (this@DoneGridKeyValueView.childCount != 0) this.topMargin = CoroutineLauncher.dpToPx(12)
                }
        }
        // The row is added only after its params are built, so the childCount check counts earlier
        // rows only: the first call sees 0 and the second sees 1.
        addView(containerLayout)
    }
}
