/*
 * Animates a MyMaterialButton's layout width from its current width to a target width. The
 * animation runs over the platform's medium animation time with deceleration, and it sets the
 * width and requests layout on every frame.
 */
package com.ixridex.a4client.extensions

import android.animation.ValueAnimator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton

fun MyMaterialButton.animateWidth(newWidth: Int) {
    var w = newWidth
    val parentView = this.parent
    // -1 means: fill the parent FrameLayout minus this button's horizontal margins
    if (w == -1 && parentView != null && parentView is FrameLayout) {
        val parentWidth = parentView.width
        w = parentWidth - (layoutParams as FrameLayout.LayoutParams).marginEnd -
                (layoutParams as FrameLayout.LayoutParams).marginStart
    }
    val widthAnimator = ValueAnimator.ofInt(this.width, w)
    widthAnimator.duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
    widthAnimator.interpolator = DecelerateInterpolator()
    widthAnimator.addUpdateListener {
        val layoutParams = layoutParams
        // Each tick writes to the same layoutParams object, and the requestLayout call makes the
        // new width get measured and drawn.
        layoutParams.width = it.animatedValue as Int
        requestLayout()
    }
    widthAnimator.start()
}
