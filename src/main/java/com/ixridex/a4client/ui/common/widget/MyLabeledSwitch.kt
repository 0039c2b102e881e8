/*
 * Extends LabeledSwitch to apply the app's default typeface on construction, skipping it while
 * isInEditMode is true, as in the layout editor preview.
 */
package com.ixridex.a4client.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import com.github.angads25.toggle.widget.LabeledSwitch
import fonts.AppFonts

class MyLabeledSwitch(context: Context, attrs: AttributeSet?) : LabeledSwitch(context, attrs) {

    init {
        if (!isInEditMode) {
            setTypeface(AppFonts.defaultTypeface())
        }
    }

}
