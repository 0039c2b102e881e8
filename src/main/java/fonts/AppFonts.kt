/*
 * Both getters return the same regular typeface held by FontSingleton.
 */
package fonts

import android.graphics.Typeface
import com.ixridex.a4client.utils.FontSingleton

/** The app's typefaces (FontSingleton). */
object AppFonts {
    @JvmStatic
    fun defaultTypeface(): Typeface = FontSingleton.regular

    @JvmStatic
    fun typeface(): Typeface = FontSingleton.regular
}
