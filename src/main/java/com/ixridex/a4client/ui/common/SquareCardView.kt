/*
 * Keeps the card square by passing the width measure spec as the height spec too, so height gets
 * the same constraints as width.
 */
package com.ixridex.a4client.ui.common

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView

class SquareCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet) : CardView(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec) // Make height = width
    }
}
