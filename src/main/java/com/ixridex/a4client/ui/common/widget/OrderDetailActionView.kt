/*
 * A ConstraintLayout row that inflates root_order_detail_action into itself at construction and
 * takes the theme's selectable item background, so it shows touch feedback. Both setText overloads
 * write to the MyTextView with id textView inside that inflated layout, one from a string and one
 * from a string resource id.
 */
package com.ixridex.a4client.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixridex.a4client.R
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView

class OrderDetailActionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        init(attrs)
    }

    /**
     * Inflates the layout and applies the selectable item background
     */
    private fun init(attrs: AttributeSet?) {
        View.inflate(context, R.layout.root_order_detail_action, this)

        TypedValue().apply {
            // With resolveRefs set to true, resourceId receives the drawable the theme attribute
            // finally points to.
            context.theme.resolveAttribute(android.R.attr.selectableItemBackground, this, true)
            setBackgroundResource(resourceId)//TypedValue.resourceId
        }
    }

    fun setText(text: String?) {
        // The ?. makes this do nothing if the inflated layout has no textView.
        findViewById<MyTextView>(R.id.textView)?.text = text
    }
    fun setText(text: Int) {
        // text is a string resource id, and getString throws for an unknown id.
        findViewById<MyTextView>(R.id.textView)?.text = context.getString(text)
    }
}
