/*
 * Extends ViewPager to ignore all touch input, so users cannot swipe between pages. Page changes
 * can only be made from code, such as setCurrentItem.
 */
package com.ixridex.a4client.ui.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class NoneSwipeViewPager(context: Context, attrs: AttributeSet) : ViewPager(context, attrs) {
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = false

    /**
     * Never intercepting lets touches reach the child views of the current page instead of
     * starting a drag.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean = false
}
