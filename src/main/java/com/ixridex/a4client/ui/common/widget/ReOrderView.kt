/*
 * Inflates a dialog layout into this ConstraintLayout and turns taps into calls on two optional
 * listeners. Confirm calls the rebroadcast listener, and a tap on the root view calls the
 * back-pressed listener. Each handler reads its listener field when the tap happens, so listeners
 * can be set at any time after construction.
 */
package com.ixridex.a4client.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixridex.a4client.extensions.click
import com.ixridex.a4f3client.R
import kotlinx.android.synthetic.main.dialog_re_order_widget.view.*

class ReOrderView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {


    // Stays null until set, and a tap before then does nothing.
    var rebroadcastClickListener: RebroadcastClickListener? = null
    var backPressedListener: BackPressedListener? = null

    // The layout must be inflated before the synthetic view references below can find cancel,
    // confirm and root.
    init {
        inflate(context, R.layout.dialog_re_order_widget, this)
        cancel.click {

        }

        confirm.click {
            rebroadcastClickListener?.onRebroadcastClick()
        }


        root.click {
            backPressedListener?.onBackPressed()
        }
    }

    fun setOnBackPressedListener(listener: BackPressedListener) {
        backPressedListener = listener
    }

    fun setOnRebroadcastClickListener(listener: RebroadcastClickListener) {
        rebroadcastClickListener = listener
    }

    interface RebroadcastClickListener {
        fun onRebroadcastClick()
    }

    interface BackPressedListener {
        fun onBackPressed()
    }

}
