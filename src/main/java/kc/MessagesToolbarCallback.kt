package kc

import android.app.Activity
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar

/**
 * The messages screen's toolbar: back and close both leave the screen.
 */
class MessagesToolbarCallback(private val activity: Activity) : SanaProgressToolbar.Callback {
    override fun onBackButtonPressed() {
        activity.finish()
    }

    override fun onCloseButtonPressed() {
        activity.finish()
    }
}
