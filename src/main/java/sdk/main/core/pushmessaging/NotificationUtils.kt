/*
 * Sets up the tap, button and dismiss PendingIntents of a push notification. Tap and button
 * intents go through PushTrampolineActivity. Each carries an inner intent that holds the message
 * and an action index: 0 for a tap on the body, and 1, 2 and so on for the buttons. Dismissal goes
 * to DismissNotificationReceiver. Timer messages get data URIs that include the id, which keeps
 * their intents apart for each notification.
 */
package sdk.main.core.pushmessaging

import L0.n_2
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import sdk.main.core.PushHandler
import sdk.main.core.PushTrampolineActivity

object NotificationUtils {
    /**
     * FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, and FLAG_IMMUTABLE
     * stops the receiving side from changing it.
     */
    private val pendingIntentFlags =
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

    /**
     * Builds the inner intent from a copy of the caller's intent, or from the app's launch intent
     * when none is given, and adds the message wrapped in a Bundle and the action index. It
     * returns null when no intent is given and the package has no launch intent.
     */
    private fun actionIntent(
        context: Context,
        intent: Intent?,
        message: PushMessage,
        actionIndex: Int
    ): Intent? {
        val newIntent = if (intent == null) {
            context.packageManager.getLaunchIntentForPackage(context.packageName)
        } else {
            // The intent is copied because each button adds its own action index, and writing to
            // the caller's instance would carry that index across calls.
            intent.clone() as Intent
        }
        val bundle = Bundle()
        bundle.putParcelable(PushHandler.EXTRA_MESSAGE, message)
        newIntent?.putExtra(PushHandler.EXTRA_MESSAGE, bundle)
        newIntent?.putExtra(PushHandler.EXTRA_ACTION_INDEX, actionIndex)
        return newIntent
    }

    // Adds an action for each button of the message and sets the dismiss intent
    fun setNotificationButtons(
        context: Context,
        builder: n_2,
        msg: PushMessage,
        notificationId: Int,
        extraIntent: Intent? = null,
    ) {
        val buttons = msg.buttons
        val buttonCount = buttons.size
        for (buttonCounter in 0 until buttonCount) {
            val button = buttons[buttonCounter]
                val intent = Intent(
                    context,
                    PushTrampolineActivity::class.java
                )
                intent.setPackage(context.packageName)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra(
                    PushHandler.EXTRA_INTENT,
                    actionIntent(context, extraIntent, msg, buttonCounter+1)
                )

                if (msg.type == MessageType.TIMER) {
                    intent.putExtra(TimerNotificationService.EXTRA_NOTIFICATION_ID, notificationId)
                    intent.data = Uri.parse("notification://$notificationId")
                }
                // The request code notificationId + index + 1 keeps each button apart from the
                // body tap, which uses notificationId; for example, id 100 with two buttons uses
                // 101 and 102.
                val pIntent = PendingIntent.getActivity(
                    context,
                    (notificationId + buttonCounter + 1),
                    intent,
                    pendingIntentFlags
                )
                builder.a(button.icon, button.title, pIntent)
        }

        // Set the intent for when the user dismisses the notification (swipes it away)
        val dismissIntent = Intent(context, DismissNotificationReceiver::class.java)
            .setAction("${TimerNotificationService.ACTION_DISMISS_NOTIFICATION}$notificationId")
            .putExtra(TimerNotificationService.EXTRA_NOTIFICATION_ID, notificationId)
            .setData(Uri.parse("notification_dismiss://$notificationId"))

        // Both the action and the data carry the id, so the dismiss intent of each notification
        // stays separate.
        val deletePendingIntent = PendingIntent.getBroadcast(
            context,
            notificationId,
            dismissIntent,
            pendingIntentFlags
        )

        builder.H.deleteIntent = deletePendingIntent

        // Add action button to manually dismiss the notification
        if (msg.type == MessageType.TIMER) {
            // The dismiss button reuses the delete intent, so tapping it takes the same receiver
            // path as swiping.
            if (msg.dismissLabel != null) {
                builder.a(0, msg.dismissLabel, deletePendingIntent)
                builder.b()
            }
        }
    }

    fun setNotificationClickAction(
        context: Context,
        builder: n_2,
        msg: PushMessage,
        notificationId: Int,
        extraIntent: Intent?,
    ) {
        val intent = Intent(
            context,
            PushTrampolineActivity::class.java
        )
        intent.setPackage(context.packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The id extra goes on the outer intent for every message type, while buttons add it only
        // for timers.
        intent.putExtra(
            TimerNotificationService.EXTRA_NOTIFICATION_ID,
            notificationId
        )
        if (msg.type == MessageType.TIMER) {
            intent.data = Uri.parse("notification://$notificationId")
        }
        intent.putExtra(
            PushHandler.EXTRA_INTENT,
            actionIntent(context, extraIntent, msg, 0)
        )
        // Uses the request code notificationId; button codes start at notificationId + 1, so they
        // do not collide with this one.
        val notificationPendingIntent = PendingIntent.getActivity(
            context, notificationId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        builder.g = notificationPendingIntent
    }

}
