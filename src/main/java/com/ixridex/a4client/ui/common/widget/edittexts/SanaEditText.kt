package com.ixridex.a4client.ui.common.widget.edittexts

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText
import com.ixridex.a4client.extensions.regular


class SanaEditText constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : AppCompatEditText(context, attributeSet, defStyleAttr) {

    /**
     * This two-argument constructor is what XML inflation uses; it passes the default edit-text
     * style attribute.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, androidx.appcompat.R.attr.editTextStyle)

    init {
        isFocusableInTouchMode = true
        this.regular()
    }
}
