/*
 * Shows each tab as its own centered 14sp TextView and restyles that text as the selection
 * changes: the selected tab gets the selected color and bold, and a deselected tab gets the
 * unselected color and regular weight. The two colors come from the view's styleable attributes,
 * falling back to the primary text color and gray. The restyling listener is registered once in
 * init and exposed through listener. Setting useDefaultListener to false makes both of its
 * callbacks return without touching the text.
 */
package com.ixridex.a4client.ui.common.widget.myTab

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.ixridex.a4client.extensions.bold
import com.ixridex.a4client.extensions.regular
import com.ixridex.a4f3client.R
import utils.ViewUtils

class MyTabLayout(context: Context, attrs: AttributeSet?) : TabLayout(context, attrs) {
    private var selectedTextColor: Int = 0
    private var unselectedTextColor: Int = 0

    /**
     * Both callbacks cast the tab's custom view to TextView, so they rely on addTab having
     * installed one before the tab can be selected.
     */
    private val tabListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab) = Unit

        override fun onTabSelected(tab: TabLayout.Tab) {
            if (useDefaultListener.not()) return
            (tab.customView as TextView).apply {
                setTextColor(selectedTextColor)
                this.bold()
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            if (useDefaultListener.not()) return
            (tab.customView as TextView).apply {
                setTextColor(unselectedTextColor)
                this.regular()
            }
        }
    }

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MyTabLayout, 0, 0)
        selectedTextColor = ta.getColor(R.styleable.MyTabLayout_selectedTextColor, ViewUtils.getColor(context, R.color.primary_text))
        unselectedTextColor =
            ta.getColor(R.styleable.MyTabLayout_unselectedTextColor, ViewUtils.getColor(context, R.color.gray))
        ta.recycle()

        // The listener getter returns tabListener, which is already initialised above, so the
        // object registered here is the same one callers get from listener and can remove later.
        addOnTabSelectedListener(listener)
    }

    var useDefaultListener = true
    
    /**
     * A new tab always starts in the unselected style. If super.addTab then selects it,
     * onTabSelected switches it to the selected color and bold.
     */
    override fun addTab(tab: TabLayout.Tab, position: Int, setSelected: Boolean) {
        val tabTextView = TextView(context)
        // The tab's text is copied into the TextView only once, here.
        tabTextView.text = tab.text
        tabTextView.setTextColor(unselectedTextColor)
        tabTextView.gravity = Gravity.CENTER_HORIZONTAL
        tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        tabTextView.regular()
        // The custom view is set before super.addTab so the tab already has it when it is added.
        tab.customView = tabTextView


        super.addTab(tab, position, setSelected)
    }

    val listener: TabLayout.OnTabSelectedListener
        get() = tabListener
}
