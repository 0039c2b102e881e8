/*
 * Builds the drawable once, in its constructor, from the app's colour and dimension resources.
 */
package drawable

import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.ixridex.a4f3client.R

/** The rating sheet's background: white, its top corners rounded. */
class RatingBackground(context: Context) : GradientDrawable() {
    init {
        setColor(ContextCompat.getColor(context, R.color.white))
        val r = context.resources.getDimension(R.dimen.rating_sheet_corner)
        // Radii come in x/y pairs clockwise from top-left, so the first four values round the
        // top-left and top-right corners and the last four leave the bottom square.
        cornerRadii = floatArrayOf(r, r, r, r, 0f, 0f, 0f, 0f)
        // The stroke width is 1 pixel, not 1 dp.
        setStroke(1, ContextCompat.getColor(context, R.color.secondary_text))
    }
}
