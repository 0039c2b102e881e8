/*
 * An edit text built only through the two-argument constructor; it makes itself focusable in touch
 * mode, focusable and clickable, then applies regular().
 */
package com.ixridex.a4client.ui.common.widget.edittexts

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText
import com.ixridex.a4client.extensions.regular


class MyEditText : AppCompatEditText {
    public constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        isFocusableInTouchMode = true
        isFocusable = true
        isClickable = true

        this.regular()
    }
}
