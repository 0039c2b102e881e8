package com.ixridex.a4client.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import com.ixridex.a4client.enums.OrderStatus
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.ixridex.a4client.R
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.services.QuoteNotifCancellerWorker
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity
import com.ixridex.a4client.ui.home.HomeActivity
import org.json.JSONObject
import java.util.concurrent.TimeUnit

object NotificationHelper {
    /**
     * notifJson must hold the string fields category_name, name and tracking_code; a missing key
     * or a non-string value throws before anything is posted.
     */
    fun showQuoteNotif(context: Context, orderId: Int, minutesToDismiss: Long, notifJson: String){
        val obj = JSONObject(notifJson)

        val categoryName = obj.get("category_name") as String
        val name = obj.get("name") as String
        val trackingCode = obj.get("tracking_code") as String

        //create a notification and push it
        val resultIntent = OrderDetailActivity.newIntent(context, orderId, -1)
        // Lets the activity start from a non-Activity context.
        resultIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        val resultPendingIntent = TaskStackBuilder.create(context).run {
            addNextIntentWithParentStack(resultIntent)

            // Get the PendingIntent containing the entire back stack
            addParentStack(HomeActivity::class.java)
            // The request code is the orderId, so FLAG_UPDATE_CURRENT only replaces the extras
            // of the same order's intent.
            getPendingIntent(orderId,PendingIntent.FLAG_UPDATE_CURRENT)
        }

        val builder = NotificationCompat.Builder(context, "achareh_channel_id").apply {
            setContentIntent(resultPendingIntent)
            setSmallIcon(R.mipmap.icon)
            setContentTitle(
                "پیشنهاد جدید برای سفارش $categoryName با کد پیگیری $trackingCode"
            )
            // Ongoing and not auto-cancelled, so the user cannot swipe it away; it stays until it
            // is cancelled by orderId.
            setAutoCancel(false)
            setOngoing(true)
            setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
        }
        // orderId is the notification id, so a newer quote for the same order replaces the old one
        // and dismissNotif(orderId) removes it.
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one given to the builder, or the notification is not
            // shown on Oreo and later.
            val channel =
                NotificationChannel(
                    "achareh_channel_id",
                    "نمونه",
                    NotificationManager.IMPORTANCE_HIGH
                )
            notificationManagerCompat.createNotificationChannel(channel)
        }
        // notificationId is a unique int for each notification that you must define
        notificationManagerCompat.notify(
            orderId,
            builder.build()
        )

        // Get the WorkManager instance
        val workManager = WorkManager.getInstance(context)

        // Add WorkRequest to dismiss the notification later
        val saveRequest = OneTimeWorkRequestBuilder<QuoteNotifCancellerWorker>()
            .setInitialDelay(minutesToDismiss, TimeUnit.MINUTES)
            .setInputData(workDataOf("orderId" to orderId))
            .addTag("fixedNotifTag")
            .addTag("fixedNotifTag_$orderId")
            .build()

        // Cancel this order's pending dismissal
        workManager.cancelAllWorkByTag("fixedNotifTag_$orderId")
        // .. and start the new one
        workManager.enqueue(saveRequest)
    }

    /**
     * Uses the same id that showQuoteNotif posted with; if the service lookup yields null, nothing
     * happens.
     */
    /**
     * Tells the user what became of the order (for rebroadcast: it went out to the pros again);
     * the notification opens the order. It stands under the order's id, like the quote ones.
     */
    fun sendAchartResRemind(context: Context, status: OrderStatus, orderId: Int) {
        val text = when (status) {
            OrderStatus.rebroadcast -> "سفارش شما دوباره برای متخصصان فرستاده شد"
            else -> return
        }
        val intent = OrderDetailActivity.newIntent(context, orderId, -1).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
        val pendingIntent = PendingIntent.getActivity(context, orderId, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManagerCompat.createNotificationChannel(
                NotificationChannel("achareh_channel_id", "نمونه", NotificationManager.IMPORTANCE_HIGH))
        }
        notificationManagerCompat.notify(orderId, NotificationCompat.Builder(context, "achareh_channel_id")
            .setSmallIcon(R.mipmap.icon)
            .setContentTitle(text)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build())
    }

    fun dismissNotif(orderId: Int){
        val notificationManager = SanaApp.getInstance()
            .getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        notificationManager?.cancel(orderId)
    }
}
