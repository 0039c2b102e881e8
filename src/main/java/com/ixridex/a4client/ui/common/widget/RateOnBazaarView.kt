/*
 * Inflates a two-choice prompt and forwards its taps: no and root call onBackPressedListener, and
 * yes calls broadcastClickListener. Child views come through findCachedView, which keeps each
 * found view by id.
 */
package com.ixridex.a4client.ui.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixridex.a4client.extensions.click
import com.ixridex.a4f3client.R

class RateOnBazaarView(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    private val viewCache = LinkedHashMap<Int, View>()

    lateinit var onBackPressedListener: OnBackPressedListener
    lateinit var broadcastClickListener: BroadcastClickListener

    interface OnBackPressedListener {
        fun onBackPressed()
    }

    interface BroadcastClickListener {
        fun onBroadcastClick()
    }

    /**
     * Both listeners are lateinit and read only when a tap arrives, so they must be assigned
     * before the first tap; the casts require no, yes and root to exist with these types.
     */
    init {
        inflate(context, R.layout.dialog_rate_on_bazaar_widget, this)

        (findCachedView(R.id.no) as LinearLayout).click {
            onBackPressedListener.onBackPressed()
        }
        (findCachedView(R.id.yes) as LinearLayout).click {
            broadcastClickListener.onBroadcastClick()
        }
        (findCachedView(R.id.root) as ConstraintLayout).click {
            onBackPressedListener.onBackPressed()
        }
    }

    // looks a child view up once and keeps it by id
    private fun findCachedView(id: Int): View? {
        var v = viewCache[id]
        // A missing id is not stored and is searched again on each call.
        if (v == null) {
            v = findViewById(id)
            if (v != null) {
                viewCache[id] = v
            }
        }
        return v
    }
}
