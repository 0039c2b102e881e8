package f

import androidx.appcompat.app.AppCompatDelegate

/**
 * The app's switch for vector drawables on old platforms: before Lollipop, AppCompat loads vector
 * resources only when this is on.
 */
object k_2 {
    @JvmStatic
    fun s() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }
}
