/*
 * Swipe-to-refresh layout with a transparent background, a white indicator disc and green spinner
 * colors.
 */
package com.ixridex.a4client.ui.common

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixridex.a4f3client.R
import helpers.CoroutineLauncher

class SanaSwipeRefreshLayout(context: Context, attributeSet: AttributeSet?) : SwipeRefreshLayout(context, attributeSet) {

    init {
        setBackgroundColor(Color.TRANSPARENT)
        setProgressBackgroundColorSchemeColor(Color.WHITE)
        setColorSchemeResources(R.color.green)
        // Offsets come from CoroutineLauncher.dpToPx; passing false to setProgressViewOffset keeps
        // the indicator unscaled as it moves from start to its resting position at end.
        val start = CoroutineLauncher.dpToPx(-40)
        val end = CoroutineLauncher.dpToPx(56)
        setProgressViewOffset(false, start, end)
    }
}
