/*
 * Reserves the divider's height below each row, then paints the drawable in that gap, spanning the
 * list's width minus its side padding. If the drawable can't be loaded, the offset is zero and
 * nothing is drawn.
 */
package com.ixridex.a4client.adapters.decorations

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.R

/**
 * A line_divider drawn under every row but the last, inside the list's padding.
 */
open class LineDivider(context: Context) : RecyclerView.ItemDecoration() {
    private val divider: Drawable? = ContextCompat.getDrawable(context, R.drawable.line_divider)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every row, the last one included, gets this bottom space.
        outRect.set(0, 0, 0, divider?.intrinsicHeight ?: 0)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val line = divider ?: return
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        // Skips the last attached child. That is the last row on screen, not always the adapter's
        // last item, and its gap stays empty.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
            line.setBounds(left, top, right, top + line.intrinsicHeight)
            line.draw(c)
        }
    }
}

/** The divider between the pros of the pro list. */
class ProsRecyclerItemDivider(context: Context) : LineDivider(context)

/** The divider between search results. */
class SearchRecyclerItemDivider(context: Context) : LineDivider(context)
