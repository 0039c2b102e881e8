/*
 * Lays out and decorates the home list of a ServicesAdapter. The list has three parts: the
 * service-group rows first, then one full-width item, then a grid of spanCount columns.
 * getItemOffsets picks each item's insets from its adapter position compared with
 * serviceGroups.size, and mirrors the grid's outer edges when SanaApp.isRtl() is true. onDrawOver
 * paints the line_divider drawable across the top of every visible header row. Both methods do
 * nothing when the attached adapter is any other type.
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
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.adapters.ServicesAdapter

class HomeItemDecoration(context: Context, private val space: Int, private val spanCount: Int) :
        RecyclerView.ItemDecoration() {
    /**
     * Loaded once in init and may be null; when it is null, onDrawOver returns without drawing
     * anything.
     */
    private val mDivider: Drawable?

    init {
        mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider)
    }

    /**
     * Runs after the children are drawn, so each divider is painted on top of its header row.
     */
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (mDivider == null) {
            return
        }
        val adapter = parent.adapter
        if (adapter is ServicesAdapter) {
            if (adapter.serviceGroups.isEmpty()) {
                return
            }
            val left = parent.paddingLeft
            val right = parent.width - parent.paddingRight

            val childCount = parent.childCount

            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val params = parent.getChildViewHolder(child)
                if (params is ServicesAdapter.BaseCatsHeaderViewHolder) {
                    val top = child.top
                    // The drawable's intrinsic height sets how thick the line is. The line
                    // overlays the top of the header and takes no space from getItemOffsets.
                    val bottom = top + mDivider.intrinsicHeight

                    mDivider.setBounds(left, top, right, bottom)
                    mDivider.draw(c)
                }
            }
        }
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter
        if (adapter is ServicesAdapter) {
            // For a view being removed this can be NO_POSITION (-1), which falls into the first
            // branch and gets zero insets.
            val position = parent.getChildAdapterPosition(view)
            if (position < adapter.serviceGroups.size) {
                outRect.right = 0
                outRect.left = 0
                // The first group row gets no top gap, so the list starts flush with the top.
                if (position > 0) {
                    outRect.top = space
                }
            } else if (position == adapter.serviceGroups.size) {
                outRect.right = space
                outRect.left = space
                outRect.top = space
                outRect.bottom = space
            } else {
                // Column index within the grid that follows the service groups and the single full-width item
                val modulo = (position - 1 - adapter.serviceGroups.size) % spanCount
                // Example: with 3 groups and spanCount 2, position 4 gives (4 - 1 - 3) % 2 = 0,
                // the first column, and position 5 gives 1, the last. In RTL the first column sits
                // at the right edge, so the outer inset moves to the right side.
                if (SanaApp.isRtl()) {
                    if (modulo == 0) {
                        outRect.right = space
                    } else if (modulo == spanCount - 1) {
                        outRect.left = space
                        if (spanCount == 2) {
                            outRect.right = space / 2
                            outRect.left = space / 2
                        }
                    } else {
                        outRect.right = space / 2
                        outRect.left = space / 2
                    }
                } else {
                    if (modulo == 0) {
                        outRect.left = space
                    } else if (modulo == spanCount - 1) {
                        outRect.right = space
                        if (spanCount == 2) {
                            outRect.right = space / 2
                            outRect.left = space / 2
                        }
                    } else {
                        outRect.right = space / 2
                        outRect.left = space / 2
                    }
                }
                // Each grid cell gets half the space below it and no top inset.
                outRect.bottom = space / 2
            }
        }
    }
}
