/*
 * Plain-function, extension and Java-static forms of the app's dp-to-pixel conversion, in Int or
 * Float, all passing the work on to com.ixridex.a4client.extensions.
 */
package dimens

import com.ixridex.a4client.extensions.dpF

/** dp to pixels. */
fun dp(value: Int): Int = com.ixridex.a4client.extensions.dp(value)

fun dpFloat(value: Int): Float = dpF(value)

fun Int.dpToPx(): Int = dp(this)

fun Int.dpToPxFloat(): Float = dpF(this)

object DimenUtils {
    @JvmStatic
    fun dp(value: Int): Int = com.ixridex.a4client.extensions.dp(value)
}
