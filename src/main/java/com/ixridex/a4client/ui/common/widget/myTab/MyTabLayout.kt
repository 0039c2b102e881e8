package com.ixridex.a4client.ui.common.widget.myTab

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.ixridex.a4f3client.R
import utils.ViewUtils

/**
 * A tab layout whose tabs are plain TextViews; the built-in listener recolors each tab's text when
 * it is selected or unselected.
 */
class MyTabLayout(context: Context, attrs: AttributeSet?) : TabLayout(context, attrs) {
    private val selectedTextColor: Int
    private val unselectedTextColor: Int

    private val tabListener = object : TabLayout.d_2 {
        override fun a(tab: TabLayout.g_2) = Unit

        override fun c(tab: TabLayout.g_2) {
            // With useDefaultListener off, this listener changes nothing, so a caller can style
            // the tabs itself.
            if (useDefaultListener.not()) return
            (tab.e as TextView).apply {
                setTextColor(selectedTextColor)
                com.bumptech.glide.manager.g_2.i(this)
            }
        }

        override fun b(tab: TabLayout.g_2) {
            if (useDefaultListener.not()) return
            (tab.e as TextView).apply {
                setTextColor(unselectedTextColor)
                com.bumptech.glide.manager.g_2.v(this)
            }
        }
    }

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MyTabLayout, 0, 0)
        // Color attributes are read by index, 0 for selected and 2 for unselected; missing values
        // fall back to primary_text and gray.
        selectedTextColor = ta.getColor(0, ViewUtils.getColor(context, R.color.primary_text))
        unselectedTextColor =
            ta.getColor(2, ViewUtils.getColor(context, R.color.gray))
        ta.recycle()

        a(listener)
    }

    var useDefaultListener = true
    
    /**
     * Each new tab gets its own TextView, starting in the unselected color; the listener recolors
     * it later.
     */
    override fun b(tab: TabLayout.g_2, position: Int, setSelected: Boolean) {
        val tabTextView = TextView(context)
        tabTextView.text = tab.b
        tabTextView.setTextColor(unselectedTextColor)
        tabTextView.gravity = Gravity.CENTER_HORIZONTAL
        tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        com.bumptech.glide.manager.g_2.v(tabTextView)
        // The custom view is set before super.b so the tab already has it when it is added.
        tab.e = tabTextView

        tab.c()

        super.b(tab, position, setSelected)
    }

    val listener: TabLayout.d_2
        get() = tabListener
}
