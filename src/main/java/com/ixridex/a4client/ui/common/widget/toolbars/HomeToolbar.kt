/*
 * Clickable toolbar whose login button, city button and whole surface forward clicks to a Callback
 * supplied from outside. Setting city writes its name, or null, to the city label. showLogin
 * switches the login button between VISIBLE and GONE.
 */
package com.ixridex.a4client.ui.common.widget.toolbars

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixridex.a4client.extensions.click as onClick
import com.ixridex.a4client.remote.models.response.City
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4f3client.R

class HomeToolbar(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    init {
        isClickable = true
        inflate(context, R.layout.root_home_toolbar, this)
        // callback is lateinit and read only inside these click handlers. It must be assigned
        // before the first click, or the access throws.
        findViewById<MyMaterialButton>(R.id.btnLogin).onClick { callback.onLoginClick() }
        findViewById<AppCompatImageButton>(R.id.relativeLayout3).onClick { callback.onCityClick() }
        onClick { callback.onToolbarClick() }

        val outValue = TypedValue()
        // This resolves the theme's selectable item background so the whole toolbar gives touch
        // feedback when clicked.
        context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
        setBackgroundResource(outValue.resourceId)
    }

    interface Callback {
        fun onLoginClick()
        fun onCityClick()
        fun onToolbarClick()
    }

    var city: City? = null
        set(value) {
            field = value
            findViewById<MyTextView>(R.id.tv_city).text = value?.name
        }
    lateinit var callback: Callback

    fun showLogin(show: Boolean) {
        findViewById<MyMaterialButton>(R.id.btnLogin).visibility = if (show) VISIBLE else GONE
    }
}
