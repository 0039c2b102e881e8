package util

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.ixridex.a4client.extensions.dpF
import kotlin.math.abs
import kotlin.math.max

/**
 * As an instance: the gallery pager's page transformer, which shrinks and fades the pages beside
 * the current one. Its companion holds the dp conversions of the views.
 */
class CoroutineLauncher : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) {
        val offset = abs(position).coerceAtMost(1f)
        val scale = max(MIN_SCALE, 1 - offset * (1 - MIN_SCALE))
        page.scaleX = scale
        page.scaleY = scale
        page.alpha = 1 - offset * (1 - MIN_ALPHA)
    }

    companion object {
        private const val MIN_SCALE = 0.85f
        private const val MIN_ALPHA = 0.5f

        @JvmStatic
        fun dp(value: Int): Float = dpF(value)

        @JvmStatic
        fun dpToPx(value: Int): Int = com.ixridex.a4client.extensions.dp(value)

        @JvmStatic
        fun dpToPxFloat(value: Int): Float = dpF(value)
    }
}
