/*
 * Inflates a yes/no dialog layout into this ConstraintLayout and passes taps on it to two optional
 * listeners. Each handler reads its listener when the tap happens, and it does nothing while that
 * listener is null.
 */
package com.ixridex.a4client.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixridex.a4client.extensions.click
import com.ixridex.a4f3client.R
import kotlinx.android.synthetic.main.dialog_show_instagram_widget.view.*

class ShowInstagramView
@JvmOverloads constructor(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {



    // This one can only be set through setBroadcastClickListener, while backPressedListener can
    // also be assigned directly.
    private var broadcastClickListener: BroadcastClickListener? = null
    var backPressedListener: BackPressedListener? = null

    init {
        inflate(context, R.layout.dialog_show_instagram_widget, this)
        // The yes button forwards to the broadcast listener if one is set; no closes like a back press.
        no.click {
            backPressedListener?.onBackPressed()
        }

        yes.click {
            broadcastClickListener?.onBroadcastClick()
        }


        // A tap on the root dismisses the dialog the same way no does.
        root.click {
            backPressedListener?.onBackPressed()
        }
    }

    fun setBroadcastClickListener(listener: ShowInstagramView.BroadcastClickListener) {
        broadcastClickListener = listener
    }


    fun setOnBackPressedListener(listener: BackPressedListener) {
        backPressedListener = listener
    }


    interface BroadcastClickListener {
        fun onBroadcastClick()
    }

    interface BackPressedListener {
        fun onBackPressed()
    }

}
