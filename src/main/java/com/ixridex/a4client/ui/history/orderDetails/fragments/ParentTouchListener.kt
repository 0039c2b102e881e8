package com.ixridex.a4client.ui.history.orderDetails.fragments

import android.view.MotionEvent
import android.view.View

/**
 * Keeps the parent from intercepting touch events of the touched view.
**/
internal object ParentTouchListener: View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Keeps a scrolling parent from taking over this gesture.
        v.parent?.requestDisallowInterceptTouchEvent(true)
        // Returning false leaves the event for the view's own handling.
        return false
    }
}
