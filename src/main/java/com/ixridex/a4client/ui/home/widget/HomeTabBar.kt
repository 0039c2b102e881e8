/*
 * Builds a bottom bar of four icon-and-label tabs inside a frame, with a 1dp divider along its top
 * edge, and keeps one tab tinted as selected. Each inflated tab is tagged with its page value. A
 * click passes that tag to setSelectedTab, which recolors the new tab, restores the previous one,
 * records selectedTag and tells the registered listener whether the tab was newly chosen or
 * reselected. Page 0 is selected during construction, before any listener can be set, so that
 * first selection is not reported.
 */
package com.ixridex.a4client.ui.home.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.show
import com.ixridex.a4f3client.R
import common.AppUtils
import utils.ViewUtils

class HomeTabBar(context: Context, attrs: AttributeSet) : FrameLayout(
    context, attrs
) {

    private var onTabItemClickListener: OnTabItemClickListener? = null
    private var tabContainer: LinearLayout? = null

    /**
     * Holds the page value of the highlighted tab. It is null only until construction selects page
     * 0.
     */
    var selectedTag: Any? = null
    private var selectedColor = ViewUtils.getColorCompat(context, R.color.green)
    private var unselectedColor = ViewUtils.getColorCompat(context, R.color.secondary_text)

    init {

        tabContainer = LinearLayout(context)
        tabContainer?.orientation = LinearLayout.HORIZONTAL
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        tabContainer?.layoutParams = layoutParams
        tabContainer?.setBackgroundColor(resources.getColor(R.color.white))
        tabContainer?.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL


        //Top Divider
        val divider = View(context)
        val params = LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1))
        params.gravity = Gravity.TOP
        divider.layoutParams = params
        divider.setBackgroundColor(resources.getColor(R.color.divider))

        // The divider is added after the container, so the frame draws it on top of the
        // container's upper edge.
        addView(tabContainer)
        addView(divider)

        val tabs = arrayOf(
            TabItem(R.drawable.ic_home, R.string.order_registeration, 0),
            TabItem(R.drawable.ic_calender, R.string.my_orders, 1),
            TabItem(R.drawable.ic_club, R.string.achareh_club, 2),
            TabItem(R.drawable.ic_profile, R.string.profile, 3),
        )

        SanaApp.instance

        // Each tab is added to the container before any selection is applied, because
        // setSelectedTab finds tabs with findViewWithTag on this view's hierarchy.
        tabs.forEachIndexed { index, tab ->
            val tabParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
            val tabItem = LayoutInflater.from(context).inflate(R.layout.item_home_tab, null)
            tabItem.findViewById<TextView>(R.id.label).run {
                this.show()
                setText(tab.labelRes)
            }
            // The page value is also the view tag, and clicks hand it back to setSelectedTab, so
            // pages must be distinct.
            tabItem.tag = tab.page
            (tabItem.findViewById<View>(R.id.icon) as ImageView).setImageResource(tab.iconRes)
            tabItem.click { view ->
                setSelectedTab(view.tag)
            }

            // On any screen_type other than "large-tablet", every tab gets weight 1 and the four
            // share the width equally. On large tablets they keep their natural width and the
            // container's horizontal gravity centers them.
            val screenType = context.resources.getString(R.string.screen_type)
            if (!TextUtils.equals(screenType, "large-tablet")) {
                tabParams.weight = 1f
            }

            tabContainer?.addView(tabItem, tabParams)

            if (tab.page == 0) {
                setSelectedTab(tab.page)
            } else {
                styleTabUnselected(tabItem)
            }
        }
    }

    class TabItem(
        @DrawableRes val iconRes: Int,
        @StringRes val labelRes: Int,
        val page: Any
    )

    private fun styleTabUnselected(tab: View) {
        val labelV = tab.findViewById<View>(R.id.label) as TextView
        labelV.setTextColor(unselectedColor)
        val iconV = tab.findViewById<View>(R.id.icon) as ImageView
        iconV.setColorFilter(unselectedColor)
    }

    fun setOnTabItemClickListener(onTabItemClickListener: OnTabItemClickListener) {
        this.onTabItemClickListener = onTabItemClickListener
    }

    /**
     * page must equal the tag of one of the tabs; otherwise findViewWithTag yields null and the
     * non-null View assignment throws. The tab is tinted before the comparison, so reselecting
     * repaints it and reports reselected = true. For example, tapping tab 2 while 0 is selected
     * restyles tab 0, stores 2 and reports onTabSelected(2, false).
     */
    fun setSelectedTab(page: Any) {
        val tab: View = findViewWithTag(page)
        val labelV = tab.findViewById<View>(R.id.label) as TextView
        labelV.setTextColor(selectedColor)
        val iconV = tab.findViewById<View>(R.id.icon) as ImageView
        iconV.setColorFilter(selectedColor)

        if (page != selectedTag) {
            val unselectedTab = selectedTag
            if (unselectedTab != null) {
                val childTag: View = findViewWithTag(unselectedTab)
                styleTabUnselected(childTag)
            }
            selectedTag = page

            onTabItemClickListener?.onTabSelected(page, false)
        } else {
            onTabItemClickListener?.onTabSelected(page, true)
        }
    }

    /**
     * Casts the stored tag to Int; the tags this class creates are the Ints 0 to 3.
     */
    val selectedPage get() = selectedTag as Int

    interface OnTabItemClickListener {
        fun onTabSelected(tag: Any, reselected: Boolean)
    }
}
