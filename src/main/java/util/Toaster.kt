package util

import android.content.Context
import com.ixridex.a4client.extensions.toast

object Toaster {
    /** The app's centred toast; null or blank text shows nothing. */
    @JvmStatic
    fun show(context: Context?, message: String?) = context.toast(message)
}
