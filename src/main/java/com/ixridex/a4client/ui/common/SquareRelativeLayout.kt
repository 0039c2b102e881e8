/*
 * Keeps this relative layout square by passing the width measure spec as the height spec too, so
 * height gets the same constraints as width.
 */
package com.ixridex.a4client.ui.common

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

class SquareRelativeLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec) // Make height = width
    }
}
