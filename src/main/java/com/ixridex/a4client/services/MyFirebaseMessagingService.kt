/*
 * Turns incoming FCM messages into notifications, inbox entries and events, and inherits
 * token-refresh handling from FCMTokenListenerService. Nothing runs unless a user token is saved.
 * A payload with "order" gets its own notification, keyed by the order id, plus a delayed
 * QuoteNotifCancellerWorker that removes it, and then returns. A payload with "messageBox" is
 * appended to the inbox JSON kept in AppPreferences if it has not expired, and is announced with
 * InboxUpdatedEvent. It then continues into the generic path, which shows one notification from a
 * title and text and opens either HomeActivity or an order detail page.
 */
package com.ixridex.a4client.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager


import com.google.firebase.messaging.RemoteMessage
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity
import com.ixridex.a4client.ui.home.HomeActivity
import com.ixridex.a4f3client.R

import ia.NotificationInbox

import java.util.Calendar
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import prefs.AppPreferences

import org.json.JSONObject

import va.NotificationItem

import x9.InboxUpdatedEvent
import x9.OrderNotifiedEvent

import utils.DateUtils

import json.JsonConfig
import json.toJson

class MyFirebaseMessagingService : FCMTokenListenerService() {
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Without a stored user token every message is dropped, including plain notification
        // messages handled below.
        if (AppPreferences.getUserToken() == null)
            return

        val data = remoteMessage.data
        if (data.containsKey("order")) {
            // A non-numeric "order" value throws NumberFormatException here, so nothing is shown
            // or scheduled.
            val orderId = Integer.parseInt(data.getOrDefault("order", null)!!)
            // The cancel delay defaults to 30 minutes; a payload with "minutes" = "15" removes the
            // notification after 15 minutes instead.
            val durationForCancel = if (data.getOrDefault("minutes", null) != null)
                java.lang.Long.parseLong(data.getOrDefault("minutes", null)!!)
            else
                30L

            // notif_details is a JSON string that must hold category_name, name and tracking_code
            // as strings. JSONObject.get throws if a key is missing, and the cast fails on any
            // other type.
            val details = JSONObject(data.getOrDefault("notif_details", null)!!)
            val category: String = details["category_name"] as String
            val title: String = details["name"] as String
            val trackingCode: String = details["tracking_code"] as String
            val resultIntent = OrderDetailActivity.OrderDetailIntents.createIntent(this, orderId, -1)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            val stackBuilder = TaskStackBuilder.create(this)
            stackBuilder.addNextIntentWithParentStack(resultIntent)
            stackBuilder.addParentStack(ComponentName(this, HomeActivity::class.java))
            // From API 31 a PendingIntent must declare mutability. The order id is the request
            // code, so FLAG_UPDATE_CURRENT only refreshes the extras of the same order's intent.
            val resultPendingIntent =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    stackBuilder.getPendingIntent(orderId,
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                else
                    stackBuilder.getPendingIntent(orderId, PendingIntent.FLAG_UPDATE_CURRENT)

            val mBuilder = NotificationCompat.Builder(this, "achareh_channel_id")
                    .setContentIntent(resultPendingIntent)
                    .setSmallIcon(R.mipmap.icon)
                    .setContentTitle("پیشنهاد جدید برای سفارش $category با کد پیگیری $trackingCode")
                    .setAutoCancel(false)
                    .setOngoing(false)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)
            // When the successPage preference is true, the content intent is fired at once, so the
            // order detail page opens without a tap, and the notification is still posted.
            if (AppPreferences.preferences.getBoolean("successPage", false)) {
                mBuilder.build().contentIntent.send()
            }
            val mNotificationManager = NotificationManagerCompat.from(this)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val importance = NotificationManager.IMPORTANCE_HIGH
                val mChannel = NotificationChannel("achareh_channel_id", "Servio", importance)

                mNotificationManager.createNotificationChannel(mChannel)
            }
            // The order id is the notification id, so a new quote for the same order replaces the
            // earlier one, and the worker cancels it by the same id.
            mNotificationManager.notify(orderId, mBuilder.build())

            // Removes the quote notification once the given number of minutes has passed
            val wrk = OneTimeWorkRequest.Builder(QuoteNotifCancellerWorker::class.java)
                    .setInitialDelay(durationForCancel, TimeUnit.MINUTES)
                    .setInputData(Data.Builder().putInt("orderId", orderId).build())
                    .addTag("fixedNotifTag")
                    .build()
            val instance = WorkManager.getInstance(this)
            // pruneWork only deletes records of finished work; the pending cancel job of another
            // order stays queued.
            instance.pruneWork()
            instance.enqueue(listOf(wrk))
            return
        } else if (data.containsKey("messageBox")) {
            // expire_date, title, body and messageBox must be present or !! throws; image and link
            // may be absent.
            val expireDate = data.getOrDefault("expire_date", null)!!
            val title = data.getOrDefault("title", null)!!
            val body = data.getOrDefault("body", null)!!
            val image = data.getOrDefault("image", null)
            val link = data.getOrDefault("link", null)
            val messageBox = data.getOrDefault("messageBox", null)!!
            val now = Calendar.getInstance()
            now.timeInMillis = System.currentTimeMillis()

            val (year1, month1, day1, hour1, minute1) = DateUtils.parseDateParts(expireDate)

            // Calendar.MONTH is zero-based, and Calendar.HOUR_OF_DAY takes the 24-hour value.
            val expiredTime = Calendar.getInstance().apply {
                set(Calendar.YEAR, year1)
                set(Calendar.MONTH, month1)
                set(Calendar.DATE, day1)
                set(Calendar.HOUR_OF_DAY, hour1)
                set(Calendar.MINUTE, minute1)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }

            // Only messages whose expiry is now or later are saved. For example, an expire_date
            // parsed as 14:30 today is stored when the clock reads 14:29 and dropped at 14:31.
            if (expiredTime.timeInMillis >= now.timeInMillis) {
                val inboxStr = AppPreferences.getInboxJson()
                // Gson returns null for a missing or empty stored string, so the first message
                // starts a new NotificationInbox. Items are appended without any duplicate check.
                var oldMsgBox = JsonConfig.gson.fromJson(inboxStr, NotificationInbox::class.java)
                if (oldMsgBox == null) {
                    oldMsgBox = NotificationInbox()
                }
                oldMsgBox.items.add(
                        NotificationItem(
                                title,
                                body,
                                image,
                                link,
                                expireDate
                        )
                )
                AppPreferences.setInboxJson(oldMsgBox.toJson())
                // The event goes out after the JSON is saved, so subscribers that reload the inbox
                // see the new item.
                EventBus.getDefault().post(InboxUpdatedEvent())
            }
        }

        // Every payload without "order" reaches this point, messageBox ones included. Because they
        // carry their text under "body", a messageBox message is also shown here only if it has a
        // "text" key or a notification body.
        val notification = remoteMessage.notification
        var title = ""
        var text = ""
        // Data values win over the notification's own title and body.
        if (data.getOrDefault("title", null) != null) {
            title = data.getOrDefault("title", null)!!
        } else if (notification != null && notification.title != null) {
            title = notification.title!!
        }
        if (data.getOrDefault("text", null) != null) {
            text = data.getOrDefault("text", null)!!
        } else if (notification != null && notification.body != null) {
            text = notification.body!!
        }

        // Both must be non-blank, otherwise nothing is posted.
        if (!title.isBlank() && !text.isBlank()) {

            val mBuilder = NotificationCompat.Builder(this, "achareh_channel_id")
                    .setSmallIcon(R.mipmap.icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND or NotificationCompat.DEFAULT_VIBRATE)

            val intent = Intent(this, HomeActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            // When set, intent2 replaces the HomeActivity intent as the one the notification
            // opens.
            var intent2: Intent? = null

            try {
                if (data.containsKey("notif_type")) {
                    val notifType = data.getOrDefault("notif_type", null)
                    if (notifType != null) {
                        intent.putExtra("notif_type", notifType)
                        // With an id, the order detail intent is opened instead of HomeActivity,
                        // so the notif_type extra put above is not delivered.
                        if (data.getOrDefault("id", null) != null) {
                            val id = data.getOrDefault("id", null)
                            // A non-numeric id throws NumberFormatException, which is caught
                            // below. intent2 then stays null and no OrderNotifiedEvent is posted,
                            // so a notif_type payload opens HomeActivity carrying notif_type.
                            intent2 = OrderDetailActivity.OrderDetailIntents.createIntent(this, Integer.valueOf(id!!), -1)
                                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                            EventBus.getDefault().post(OrderNotifiedEvent())
                        }
                    }
                }else if (data.containsKey("id")) {
                    // Precedence order is notif_type, then id, then url, link and notif_link. All
                    // three links travel under the "link" extra that HomeActivity reads.
                    val id = data.getOrDefault("id", null)
                    intent2 = OrderDetailActivity.OrderDetailIntents.createIntent(this, Integer.valueOf(id!!), -1)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    EventBus.getDefault().post(OrderNotifiedEvent())
                } else if (data.containsKey("url")) {
                    intent.putExtra("link", data.getOrDefault("url", null))
                } else if (data.containsKey("link")) {
                    intent.putExtra("link", data.getOrDefault("link", null))
                } else if (data.containsKey("notif_link")) {
                    intent.putExtra("link", data.getOrDefault("notif_link", null))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val stackBuilder = TaskStackBuilder.create(this)
            stackBuilder.addParentStack(ComponentName(this, HomeActivity::class.java))
            stackBuilder.addNextIntent(intent2 ?: intent)
            val resultPendingIntent =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    // Request code 0 is shared by every generic notification; with
                    // FLAG_UPDATE_CURRENT, a matching earlier PendingIntent gets the newest
                    // extras.
                    stackBuilder.getPendingIntent(0,
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                else
                    stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)
            mBuilder.setContentIntent(resultPendingIntent)

            // If the service is unavailable the cast yields null and nothing is posted.
            val manager = getSystemService(NOTIFICATION_SERVICE) as? NotificationManager

            manager?.let {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val importance = NotificationManager.IMPORTANCE_HIGH
                    val mChannel = NotificationChannel("achareh_channel_id", "Servio", importance)

                    manager.createNotificationChannel(mChannel)
                }

                // Fixed id 1 means each generic notification replaces the previous one, while
                // order notifications use their order id.
                manager.notify(1, mBuilder.build())
            }
        }
    }
}
