/*
 * Inflates an order details toolbar with back, cancel-order and rebroadcast buttons plus a divider
 * line. Each button forwards its click to its own lateinit listener, which must be set before a
 * tap. The cancel button starts hidden and is shown only if the first styleable attribute is true
 * or showCancelOrder(true) is called. The line starts transparent; showLine sets it at once, and
 * animateLineFadeOut hides it with a fade.
 */
package com.ixridex.a4client.ui.common.widget.toolbars

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4f3client.R
import kotlinx.android.synthetic.main.root_order_details_toolbar.view.*

class SanaOrderDetailsToolbar(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    lateinit var orderCancelListener: OnOrderCancelClickListener
    lateinit var rebroadcastListener: OnRebroadcastClickListener
    lateinit var backPressedListener: OnBackPressedListener

    init {
        inflate(context, R.layout.root_order_details_toolbar, this)

        // This runs before the attribute check, so when index 0 is true, show() is the last call
        // made on cancelOrder.
        cancelOrder.gone()

        back_btn.click { backPressedListener.onBackPressed() }
        back_btn?.visibility = View.VISIBLE

        attrs?.let {
            context.obtainStyledAttributes(attrs, R.styleable.SanaOrderDetailsToolbar, 0, 0)
                .apply {
                    if (getBoolean(0, false)) {
                        cancelOrder?.show()
                    }
                    // Recycled after the single read; the array cannot be used afterwards.
                    recycle()
                }
        }

        // Set even while the button is hidden, so a later showCancelOrder(true) needs no new
        // wiring.
        cancelOrder.click { orderCancelListener.onOrderCancelClick() }
        reBroadcast.click { rebroadcastListener.onRebroadcastClick() }

        line?.alpha = 0f
    }

    fun setOnBackPressedListener(onBackPressedListener: OnBackPressedListener) {
        this.backPressedListener = onBackPressedListener
    }

    fun setOnOrderCancelClickListener(onOrderCancelClickListener: OnOrderCancelClickListener) {
        this.orderCancelListener = onOrderCancelClickListener
    }

    fun setOnRebroadcastClickListener(onRebroadcastClickListener: OnRebroadcastClickListener) {
        this.rebroadcastListener = onRebroadcastClickListener
    }


fun animateLineFadeOut() {
    // Always starts at alpha 1, so a line that is already hidden jumps to full opacity and then
    // fades over 300 ms.
    val animator = ObjectAnimator.ofFloat(line, "alpha", 1f, 0f)
    animator.duration = 300
    animator.start()
}

    interface OnOrderCancelClickListener {
        fun onOrderCancelClick()
    }

    interface OnRebroadcastClickListener {
        fun onRebroadcastClick()
    }

    interface OnBackPressedListener {
        fun onBackPressed()
    }

    fun showCancelOrder(show: Boolean) = cancelOrder.showGone(show)

    fun showLine(show: Boolean) {
        // No animation here, unlike animateLineFadeOut.
        line?.alpha = if (show) 1f else 0f
    }

    fun setRebroadcastVisible(isVisible: Boolean){
        reBroadcast?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
