package com.ixridex.a4client.ui.common.widget.toolbars

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.manager.g_2
import com.ixridex.a4f3client.R
import kotlinx.android.synthetic.main.root_order_details_toolbar.view.*

class SanaOrderDetailsToolbar(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    // All three listeners are lateinit and are read only on click, so each must be set before its
    // view can be tapped.
    lateinit var orderCancelListener: OnOrderCancelClickListener
    lateinit var rebroadcastListener: OnRebroadcastClickListener
    lateinit var backPressedListener: OnBackPressedListener

    init {
        inflate(context, R.layout.root_order_details_toolbar, this)

        // This runs before the attribute check, so when index 0 is true, g_2.y is the last call
        // made on cancelOrder.
        g_2.o(cancelOrder)

        g_2.k(back_btn) { backPressedListener.onBackPressed() }
        back_btn?.visibility = View.VISIBLE

        attrs?.let {
            context.obtainStyledAttributes(attrs, R.styleable.SanaOrderDetailsToolbar, 0, 0)
                .apply {
                    if (getBoolean(0, false)) {
                        cancelOrder?.let { g_2.y(it) }
                    }
                    recycle()
                }
        }

        // Handlers are bound after the attribute block; the listeners are resolved at click time,
        // not here.
        g_2.k(cancelOrder) { orderCancelListener.onOrderCancelClick() }
        g_2.k(reBroadcast) { rebroadcastListener.onRebroadcastClick() }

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


// Always animates alpha from 1 to 0 over 300 ms, whatever the line's current alpha.
fun animateLineFadeOut() {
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

    fun showCancelOrder(show: Boolean) = g_2.z(cancelOrder, show)

    fun showLine(show: Boolean) {
        line?.alpha = if (show) 1f else 0f
    }

    fun setRebroadcastVisible(isVisible: Boolean){
        reBroadcast?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
