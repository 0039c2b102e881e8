package utils

import com.ixridex.a4client.extensions.dpF

/**
 * dp to pixels as a Float, for drawing.
 */
object CoroutineLauncher {
    @JvmStatic
    fun dpToPx(value: Int): Float = dpF(value)
}
