/*
 * CardView whose height is its width times an aspect ratio read from the aspect_ratio attribute,
 * with 1.15 as the default.
 */
package com.ixridex.a4client.ui.common

import android.content.Context
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import com.ixridex.a4f3client.R

class ProportionalCardView(context: Context, attrs: AttributeSet?) : CardView(context, attrs, 0) {

    private var aspectRatio: Float = 1f

    /**
     * The 1f initializer is always replaced: by the attribute value, by 1.15 when the attribute is
     * absent, or by 1.15 when there are no attrs.
     */
    init {
        if(attrs != null) {
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.ProportionalCardView, 0, 0)
            aspectRatio = attributes.getFloat(R.styleable.ProportionalCardView_aspect_ratio, 1.15f)
            attributes.recycle()
        } else aspectRatio = 1.15f
    }

    /**
     * The parent's height spec is ignored; a width of 400 px with ratio 1.15 measures as exactly
     * 400 by 460.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val newHeight = (widthSize * aspectRatio).toInt()
        super.onMeasure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(newHeight, MeasureSpec.EXACTLY))
    }
}
