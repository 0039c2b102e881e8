/*
 * Draws a slim handle and an optional text bubble inside a FrameLayout placed beside a
 * RecyclerView. The list's scroll events move the handle by the list's scroll fraction, except
 * while the user drags. Touches on the bar move the handle and jump the list to the item at the
 * same fraction. setViews must be called before a drag can move any list. setAllowBubbleDisplay
 * decides whether the bubble appears during a drag.
 */
package com.ixridex.a4client.ui.common

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.getColorEx
import com.ixridex.a4f3client.R
import kotlin.math.roundToInt

/**
 * A fast-scroll bar laid beside a list: its handle follows the list's scroll, dragging it scrolls the
 * list, and while dragging a bubble shows the text of the item under the handle (when allowed).
 */
class FastScroller(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val handle = View(context).apply {
        setBackgroundColor(context.getColorEx(R.color.green))
    }
    private val bubble = TextView(context).apply {
        setBackgroundColor(context.getColorEx(R.color.green))
        setTextColor(context.getColorEx(R.color.white))
        gravity = Gravity.CENTER
        minWidth = dp(40)
        minHeight = dp(40)
        visibility = View.GONE
    }
    private var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var bubbleTextGetter: ((Int) -> String)? = null
    /**
     * Off by default, so no bubble shows until a caller enables it.
     */
    private var allowBubbleDisplay = false
    /**
     * True from ACTION_DOWN until ACTION_UP or CANCEL; it keeps the list's own scroll callbacks
     * from fighting the finger for the handle.
     */
    private var dragging = false

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (dragging) return
            // The handle tracks the fraction of the scrollable distance covered. For example,
            // range 2000, extent 500 and offset 750 give 750 / 1500 = 0.5, so the handle centres
            // at half the bar's height. A list that cannot scroll pins the handle to the top.
            val range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent()
            val proportion = if (range > 0) recyclerView.computeVerticalScrollOffset().toFloat() / range else 0f
            setHandlePosition(proportion * height)
        }
    }

    init {
        // The handle is 6dp by 40dp on the end edge; the bubble sits 16dp in from that edge, next
        // to it.
        addView(handle, LayoutParams(dp(6), dp(40), Gravity.END))
        addView(bubble, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END).apply {
            marginEnd = dp(16)
        })
    }

    /**
     * Follows [recyclerView]; [swipeRefreshLayout], when given, is paused while the handle is dragged.
     * [bubbleTextGetter] gives the bubble text for an adapter position.
     */
    fun setViews(
        recyclerView: RecyclerView,
        swipeRefreshLayout: SwipeRefreshLayout? = null,
        bubbleTextGetter: (Int) -> String
    ) {
        // The previous list is unhooked first, so calling setViews again never leaves the listener
        // on two lists.
        this.recyclerView?.removeOnScrollListener(scrollListener)
        this.recyclerView = recyclerView
        this.swipeRefreshLayout = swipeRefreshLayout
        this.bubbleTextGetter = bubbleTextGetter
        recyclerView.addOnScrollListener(scrollListener)
    }

    fun setAllowBubbleDisplay(allow: Boolean) {
        allowBubbleDisplay = allow
        // Hiding at once also covers a drag already in progress.
        if (!allow) bubble.visibility = View.GONE
    }

    /** Puts the handle at [y] pixels from the top of the bar. */
    fun setScrollToY(y: Int) = setHandlePosition(y.toFloat())

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                dragging = true
                // Pull-to-refresh is off during the drag so the gesture is not taken as a refresh;
                // it is turned back on at release.
                swipeRefreshLayout?.isEnabled = false
                if (allowBubbleDisplay) bubble.visibility = View.VISIBLE
                scrollTo(event.y)
                // Claiming the down event is what makes this view receive the MOVE and UP events
                // that follow.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                scrollTo(event.y)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                swipeRefreshLayout?.isEnabled = true
                bubble.visibility = View.GONE
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun scrollTo(y: Float) {
        setHandlePosition(y)
        val list = recyclerView ?: return
        val count = list.adapter?.itemCount ?: 0
        // With an empty adapter or an unmeasured bar the list is not moved, though the handle
        // already has been.
        if (count == 0 || height == 0) return
        // Maps the touch fraction to an index. For example, 50 items and y 300 on a 600px bar give
        // 0.5 * 49 = 24.5, which rounds to 25. Touches above or below the bar clamp to the first
        // or last item.
        val position = ((y / height).coerceIn(0f, 1f) * (count - 1)).roundToInt()
        (list.layoutManager as? LinearLayoutManager)?.scrollToPositionWithOffset(position, 0)
            ?: list.scrollToPosition(position)
        // The bubble text is updated even when the bubble is hidden.
        bubble.text = bubbleTextGetter?.invoke(position) ?: ""
    }

    private fun setHandlePosition(y: Float) {
        // Centres the handle on y but keeps it whole inside the bar; a bar shorter than the handle
        // pins it at 0.
        val maxY = (height - handle.height).coerceAtLeast(0).toFloat()
        handle.y = (y - handle.height / 2f).coerceIn(0f, maxY)
        // The bubble is centred on the handle and clamped to the bar the same way.
        bubble.y = (handle.y + handle.height / 2f - bubble.height / 2f).coerceIn(0f, (height - bubble.height).coerceAtLeast(0).toFloat())
    }
}
