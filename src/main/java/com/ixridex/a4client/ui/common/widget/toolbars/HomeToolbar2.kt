/*
 * Inflates a toolbar layout into itself and forwards clicks on its login button and menu area to
 * one callback, with the theme's selectable background for touch feedback.
 */
package com.ixridex.a4client.ui.common.widget.toolbars

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixridex.a4client.extensions.click
import com.ixridex.a4f3client.R
import kotlinx.android.synthetic.main.root_home_toolbar2.view.*

class HomeToolbar2(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    // Must be assigned before either click, or the click lambdas throw on the uninitialized
    // property.
    lateinit var callback: HomeToolbarCallback

    init {
        isClickable = true
        inflate(context, R.layout.root_home_toolbar2, this)
        btnLogin.click { callback.onLoginClick() }
        relativeLayout3.click { callback.onMenuClick() }
        val typedValue = TypedValue()
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
        setBackgroundResource(typedValue.resourceId)

    }

    interface HomeToolbarCallback {
        fun onLoginClick()
        fun onMenuClick()
    }
}
