package com.ixridex.a4client.ui.addorder.availabledates

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A grid laid out right to left whatever the layout direction, so the dates read in calendar order.
 */
class MyRTLGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    override fun isLayoutRTL(): Boolean = true
}
