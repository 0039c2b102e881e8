/*
 * Compound title view that stacks a base category line over a subcategory line, inflated from a
 * layout into a vertical LinearLayout. An XML boolean attribute is passed to showGone for the
 * subcategory at construction. setSubCat later passes that call whether its text is non-empty.
 */
package com.ixridex.a4client.ui.common.widget.orderTitle

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.LinearLayout
import com.ixridex.a4client.extensions.showGone as visibleIf
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4f3client.R

class OrderSummaryTitle(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        inflate(context, R.layout.root_order_summary_title, this)
        orientation = LinearLayout.VERTICAL
        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.OrderSummaryTitle, 0, 0).apply {
                // Index 0 is the first attribute in the OrderSummaryTitle styleable and defaults
                // to true. Without attrs this block is skipped and the subcategory keeps its
                // layout state.
                val isExpandableList = getBoolean(0, true)
                findViewById<MyTextView>(R.id.subCat).visibleIf(isExpandableList)
                recycle()
            }
        }
    }

    fun setBaseCat(text: String?) {
        findViewById<MyTextView>(R.id.baseCat).apply {
            setText(text)
        }


    }

    fun setSubCat(text: String?) {
        findViewById<MyTextView>(R.id.subCat)?.apply {
            setText(text)
        }
        // Null and empty text give the same result here.
        findViewById<MyTextView>(R.id.subCat).visibleIf(!TextUtils.isEmpty(text))
    }
}
