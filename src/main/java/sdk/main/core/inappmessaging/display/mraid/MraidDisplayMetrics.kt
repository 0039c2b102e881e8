package sdk.main.core.inappmessaging.display.mraid

import android.util.DisplayMetrics
import com.google.gson.Gson

/**
 * MRAID Display metrics
 *
 * @property density The logical density of the display.
 * @property widthPixels The absolute width of the display in pixels.
 * @property heightPixels The absolute height of the display in pixels.
 */
data class MraidDisplayMetrics(
    val density: Float,
    val widthPixels: Int,
    val heightPixels: Int
) {
    /**
     * Copies only density and pixel size from the Android metrics.
     */
    constructor(displayMetrics: DisplayMetrics) : this(
        displayMetrics.density,
        displayMetrics.widthPixels,
        displayMetrics.heightPixels
    )

    /**
     * Keys follow field names, e.g. {"density":2.0,"widthPixels":1080,"heightPixels":1920}.
     */
    fun toJSON(): String {
        return Gson().toJson(this)
    }
}
