package nc

import android.content.res.Configuration
import android.content.res.Resources
import androidx.appcompat.app.AppCompatDelegate

/**
 * The app has one (light) theme: its resources have no night variants, so the night mode follows
 * them and stays off even when the device is in dark mode.
 */
object ThemeManager {
    @JvmStatic
    fun applyTheme(resources: Resources) {
        val night = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        if (night != Configuration.UI_MODE_NIGHT_NO) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        }
    }
}
