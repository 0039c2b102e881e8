package profile

import android.app.Activity
import android.view.View

/**
 * The retry of a screen whose content did not load: the screen is made again and loads anew.
 */
class NoResponseClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.recreate()
    }
}
