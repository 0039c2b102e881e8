/*
 * Inflates a toolbar with a back button, a rebroadcast button and a divider line, and forwards the
 * two buttons' clicks to separate listeners. Both listeners are lateinit and are read only when a
 * click happens, so they must be set through their setters before the user taps.
 * updateRebroadcastStyle switches the rebroadcast button between an active and an idle look, and
 * setRebroadcastVisible sets its visibility separately.
 */
package com.ixridex.a4client.ui.common.widget.toolbars

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixridex.a4client.extensions.click
import com.ixridex.a4f3client.R
import kotlinx.android.synthetic.main.root_done_order_details_toolbar.view.*
import util.getColor

class SanaDoneOrderDetailsToolbar(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {
    /**
     * Each listener is read only inside its click lambda, so a tap before the matching setter runs
     * throws for the uninitialized property.
     */
    lateinit var rebroadcastListener: OnRebroadcastClickListener
    lateinit var backPressedListener: OnBackPressedListener


    init {

        inflate(context, R.layout.root_done_order_details_toolbar, this)

        back_btn.click { backPressedListener.onBackPressed() }
        back_btn?.visibility = View.VISIBLE

        attrs?.let {
            context.obtainStyledAttributes(attrs, R.styleable.SanaDoneOrderDetailsToolbar, 0, 0)
                .apply {
                    recycle()
                }
        }

        reBroadcast.click { rebroadcastListener.onRebroadcastClick() }

        // Alpha 0 hides the line while it keeps its place in the layout.
        line?.alpha = 0f
    }


    fun setOnBackPressedListener(onBackPressedListener: OnBackPressedListener) {
        this.backPressedListener = onBackPressedListener
    }

    fun setOnRebroadcastClickListener(onRebroadcastClickListener: OnRebroadcastClickListener) {
        this.rebroadcastListener = onRebroadcastClickListener
    }


    interface OnRebroadcastClickListener {
        fun onRebroadcastClick()
    }

    interface OnBackPressedListener {
        fun onBackPressed()
    }

    /**
     * Active gives an orange tint, a stroke of 1 in orangeBorder and orangeBorder text; inactive
     * gives the divider tint, stroke 0 and gray1 text.
     */
    fun updateRebroadcastStyle(active: Boolean) {

        if(active){
            reBroadcast.backgroundTintList =
                android.content.res.ColorStateList.valueOf(getColor(context, R.color.orange))
            reBroadcast.strokeWidth = 1
            reBroadcast.strokeColor =
                android.content.res.ColorStateList.valueOf(getColor(context, R.color.orangeBorder))
            reBroadcast.setTextColor(
                android.content.res.ColorStateList.valueOf(
                    getColor(
                        context,
                        R.color.orangeBorder
                    )
                )
            )
        }
else{
            reBroadcast.backgroundTintList =
                android.content.res.ColorStateList.valueOf(getColor(context, R.color.divider))
            // The stroke color stays as an earlier active call set it; a width of 0 keeps it from
            // showing.
            reBroadcast.strokeWidth = 0
            reBroadcast.setTextColor(
                android.content.res.ColorStateList.valueOf(
                    getColor(
                        context,
                        R.color.gray1
                    )
                )
            )
        }

    }
    fun setRebroadcastVisible(isVisible: Boolean){
        // GONE also frees the button's layout space.
        reBroadcast?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
