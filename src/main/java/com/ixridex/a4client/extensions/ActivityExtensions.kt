/*
 * Activity helpers that check the network and read status bar and action bar heights from platform
 * and theme resources.
 */
package com.ixridex.a4client.extensions

import android.app.Activity
import android.util.TypedValue
import com.ixridex.a4client.R

fun Activity.isNetworkAvailable(): Boolean = isNetAvailable()

fun Activity.statusBarHeight(): Int {
    val resourceId = this.resources.getIdentifier(
            "status_bar_height", "dimen", "android"
    )
    val value = TypedValue()
    resources.getValue(resourceId, value, true)
    // Truncates the complexToFloat value of the resource data to an Int; anything not above zero
    // becomes 0.
    val result = TypedValue.complexToFloat(value.data).toInt()
    return result.takeIf { it > 0 } ?: 0
}

val Activity.actionBarHeightPx: Int get() {
    val styledAttributes = theme.obtainStyledAttributes(intArrayOf(R.attr.actionBarSize))
    // Falls back to 0 when the theme defines no actionBarSize; recycle hands the pooled TypedArray
    // back.
    val actionBarHeight = styledAttributes.getDimensionPixelSize(0, 0)
    styledAttributes.recycle()
    return actionBarHeight
}
