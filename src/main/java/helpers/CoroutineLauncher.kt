package helpers

import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.inflate
import com.squareup.picasso.Callback

/**
 * As an instance: the image load callback of the round avatars, which logs a failed load. Its
 * companion inflates item views and converts dp to pixels.
 */
class CoroutineLauncher : Callback {

    override fun onSuccess() = Unit

    override fun onError(e: Exception) {
        Log.w("CoroutineLauncher", "image load failed", e)
    }

    companion object {
        @JvmStatic
        fun inflate(parent: ViewGroup, layoutRes: Int): View = parent.inflate(layoutRes)

        @JvmStatic
        fun dpToPx(value: Int): Int = dp(value)
    }
}
