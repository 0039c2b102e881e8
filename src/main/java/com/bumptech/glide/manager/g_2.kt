package com.bumptech.glide.manager

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ixridex.a4client.extensions.bold
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.getColor
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.hide
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.extensions.isVisible
import com.ixridex.a4client.extensions.light
import com.ixridex.a4client.extensions.regular
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.extensions.showKeyboard

/**
 * The app's view helpers under a short name: each one calls the matching function of
 * com.ixridex.a4client.extensions.
 */
object g_2 {
    /** Sets a click listener; a null view is left alone. */
    @JvmStatic
    fun <T : View> k(view: T?, block: (T) -> Unit) {
        view.click(block)
    }

    @JvmStatic
    fun k(view: View?, listener: View.OnClickListener?) {
        view?.setOnClickListener(listener)
    }

    /** Gone. */
    @JvmStatic
    fun o(view: View?) = view.gone()

    /** Invisible, keeping its space. */
    @JvmStatic
    fun p(view: View?) = view.hide()

    /** Visible. */
    @JvmStatic
    fun y(view: View?) = view.show()

    /** Visible when [visible] is true, else gone. */
    @JvmStatic
    fun z(view: View?, visible: Boolean) = view.showGone(visible)

    /** True when the view is there and visible. */
    @JvmStatic
    fun r(view: View?): Boolean = view.isVisible()

    /** The colour of a colour resource, from the view's context. */
    @JvmStatic
    fun l(colorRes: Int, view: View): Int = view.getColor(colorRes)

    @JvmStatic
    fun q(view: View?) = view.hideKeyboard()

    @JvmStatic
    fun A(view: View) = view.showKeyboard()

    /** Regular typeface. */
    @JvmStatic
    fun v(view: TextView) = view.regular()

    /** Bold typeface. */
    @JvmStatic
    fun i(view: TextView) = view.bold()

    /** Light typeface. */
    @JvmStatic
    fun t(view: TextView) = view.light()

    /** Turns off the over-scroll glow of the pager's inner list. */
    @JvmStatic
    fun u(pager: ViewPager2) {
        (pager.getChildAt(0) as? RecyclerView)?.overScrollMode = View.OVER_SCROLL_NEVER
    }
}
