/*
 * Handles the broadcast sent when a notification is swiped away or its dismiss button is tapped.
 * It checks the action and the id, asks TimerNotificationService to stop the timer for that id,
 * cancels the notification and records a dismissal event.
 */
package sdk.main.core.pushmessaging

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import sdk.main.core.PushHandler
import sdk.main.core.pushmessaging.TimerNotificationService.Companion.ACTION_DISMISS_NOTIFICATION
import sdk.main.core.pushmessaging.TimerNotificationService.Companion.ACTION_STOP_TIMER
import sdk.main.core.pushmessaging.TimerNotificationService.Companion.EXTRA_NOTIFICATION_ID

class DismissNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // The id is appended to the action, so only the prefix is matched.
        if (action?.startsWith(ACTION_DISMISS_NOTIFICATION) != true) {
            return
        }
        val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1)

        // -1 is the default for a missing id extra.
        if (notificationId == -1) {
            return
        }
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val serviceIntent = Intent(context, TimerNotificationService::class.java)
            .setAction(ACTION_STOP_TIMER)
            .putExtra(EXTRA_NOTIFICATION_ID, notificationId)

        context.startService(serviceIntent)

        nm.cancel(notificationId)
        PushHandler.recordPushDismissedEvent(notificationId.toString(), context)
    }
}
