/*
 * On every touch, asks the view's parents not to intercept the gesture, then returns false so the
 * view still handles it.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import android.view.MotionEvent
import android.view.View

object DisallowInterceptTouchListener : View.OnTouchListener {
    override fun onTouch(
        view: View,
        motionEvent: MotionEvent
    ): Boolean {
        view.parent?.requestDisallowInterceptTouchEvent(true)
        return false
    }
}
