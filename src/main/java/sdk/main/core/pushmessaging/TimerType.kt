/*
 * Ties each timer style to the layout resource used to build its view.
 */
package sdk.main.core.pushmessaging

import androidx.annotation.LayoutRes

import ir.beltetra.android.sdk.R

import java.util.Locale

enum class TimerType(
    @get:LayoutRes
    val timerLayoutResId: Int
) {

    PLAIN(R.layout.layout_timer),
    PROGRESS_BAR(R.layout.layout_timer_progress),
    BIG(R.layout.layout_timer_large);

    companion object {

        /**
         * Null gives null, and any unknown name falls back to PLAIN. Locale.ROOT keeps uppercasing
         * stable across device locales, so "big" yields BIG.
         */
        fun fromString(type: String?): TimerType? {
            if (type != null) {
                try {
                    return valueOf(type.uppercase(Locale.ROOT))
                } catch (e: IllegalArgumentException) {
                    return PLAIN
                }
            }

            return null
        }

    }

}
