package com.ixridex.a4client.ui.common.widget.edittexts

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

import com.bumptech.glide.manager.g_2

class SanaEditText constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : AppCompatEditText(context, attributeSet, defStyleAttr) {

    /**
     * This two-argument constructor is what XML inflation uses; it passes 0, so no default style
     * attribute applies.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    init {
        isFocusableInTouchMode = true
        g_2.v(this)
    }
}
