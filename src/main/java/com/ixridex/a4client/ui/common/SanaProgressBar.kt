/*
 * Progress bar whose indeterminate drawable is colored green at construction, by one of two paths
 * depending on the platform version.
 */
package com.ixridex.a4client.ui.common

import android.content.Context
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.graphics.drawable.WrappedDrawable
import com.ixridex.a4f3client.R

class SanaProgressBar(context: Context?, attrs: AttributeSet?) : ProgressBar(context, attrs) {

    init {
        // Below Lollipop the drawable is wrapped through DrawableCompat and tinted. The inner
        // drawable is then set back when the wrapper is a WrappedDrawable, otherwise the wrapper
        // itself.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            val wrappedDrawable = DrawableCompat.wrap(indeterminateDrawable)
            DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(this.context, R.color.green))
            indeterminateDrawable = if (wrappedDrawable is WrappedDrawable)
                wrappedDrawable.wrappedDrawable
            else wrappedDrawable
        } else {
            // From Lollipop on, a SRC_IN color filter paints the drawable's visible pixels green
            // while keeping their alpha.
            indeterminateDrawable.setColorFilter(ContextCompat.getColor(this.context, R.color.green), PorterDuff.Mode.SRC_IN)
        }
    }
}
