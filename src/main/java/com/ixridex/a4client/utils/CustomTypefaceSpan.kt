/*
 * Draws and measures text in a given typeface. Applying it in both passes keeps measured widths
 * consistent with drawn text.
 */
package com.ixridex.a4client.utils

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CustomTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    override fun updateDrawState(drawState: TextPaint) {
        apply(drawState)
    }

    override fun updateMeasureState(paint: TextPaint) {
        apply(paint)
    }

    private fun apply(paint: Paint) {
        var oldStyle: Int = 0
        var old: Typeface? = paint.getTypeface()
        if (old != null) {
            oldStyle = old.getStyle();
        }
        // Keeps only the style bits the old typeface had and the new one lacks, so they can be
        // faked. For example, old BOLD_ITALIC (3) and new BOLD (1) give 3 and not 1 = 2, so italic
        // is faked with a −0.25 skew.
        val style = oldStyle and typeface.getStyle().inv()
        if (style and Typeface.BOLD != 0) {
            paint.setFakeBoldText(true);
        }
        if (style and Typeface.ITALIC != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(typeface);
    }
}
