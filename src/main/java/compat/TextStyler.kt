package compat

import android.widget.TextView
import androidx.core.widget.TextViewCompat

/** Text view styling that works the same on every API level. */
object TextStyler {
    object Drawables {
        /** Start/top/end/bottom drawables from resource ids (0 for none), at their own size. */
        @JvmStatic
        fun setRelativeWithIntrinsicBounds(textView: TextView, start: Int, top: Int, end: Int, bottom: Int) =
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, start, top, end, bottom)
    }
}
