/*
 * A MaterialButton that is always clickable and focusable, has its letter spacing set to zero on
 * Lollipop and later, and applies one of three fonts chosen by the textFont attribute in XML.
 */
package com.ixridex.a4client.ui.common.widget.buttons

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import com.google.android.material.button.MaterialButton
import com.ixridex.a4client.extensions.bold
import com.ixridex.a4client.extensions.light
import com.ixridex.a4client.extensions.regular
import com.ixridex.a4f3client.R

class MyMaterialButton : MaterialButton {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        isClickable = true
        isFocusable = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            letterSpacing = 0F
        }
        // With null attrs no font call is made; a missing textFont falls back to 0, the regular()
        // branch, and any value other than 0, 1 or 2 leaves the font as it was.
        if (attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.MyMaterialButton)
            // The first styleable attribute picks the button style
            when (array.getInt(R.styleable.MyMaterialButton_textFont, 0)) {
                0 -> this.regular()
                1 -> this.bold()
                2 -> this.light()
            }
            array.recycle()
        }
    }
}
