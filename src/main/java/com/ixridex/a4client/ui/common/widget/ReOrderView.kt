package com.ixridex.a4client.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.manager.g_2
import com.ixridex.a4f3client.R
import kotlinx.android.synthetic.main.dialog_re_order_widget.view.*

class ReOrderView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {


    // Both listeners may stay null, and a click then does nothing. They can be assigned directly
    // or through the setters below.
    var rebroadcastClickListener: RebroadcastClickListener? = null
    var backPressedListener: BackPressedListener? = null

    init {
        inflate(context, R.layout.dialog_re_order_widget, this)
        g_2.k(cancel) {

        }

        g_2.k(confirm) {
            // The confirm button is wired to the rebroadcast listener. The back-pressed listener
            // is reached only through root.
            rebroadcastClickListener?.onRebroadcastClick()
        }


        g_2.k(root) {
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
