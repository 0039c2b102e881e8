/*
 * Runs a service that shows countdown notifications, keeping one CountDownTimer per notification
 * id in activeTimers. A start intent carries the message, id, icon, channel and two durations.
 * handleIntent replaces any existing timer for that id, and createAndStartTimer builds the views,
 * buttons and click action, then starts the timer and moves to the foreground. Each tick updates
 * the chronometer, the optional progress bar and the hour label, then reposts the notification.
 * When a timer finishes or a stop action arrives, its entry is removed, and the service stops once
 * no timers remain.
 */
package sdk.main.core.pushmessaging

import C1.c_2
import L0.M_2
import L0.n_2
import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Build.VERSION.SDK_INT
import android.os.CountDownTimer
import android.os.IBinder
import android.os.SystemClock
import android.view.View
import android.widget.RemoteViews
import ir.beltetra.android.sdk.R
import sdk.main.core.hasSelfPermission
import kotlin.math.max

class TimerNotificationService : Service() {
    /**
     * Kept for each notification so that ticks update the same views and repost through the same
     * builder.
     */
    data class TimerNotification(
        val timer: CountDownTimer,
        val builder: n_2,
        val remoteViews: RemoteViews,
        val message: PushMessage,
    )

    /**
     * Keyed by notification id; it belongs to this service instance only and is cleared in
     * onDestroy.
     */
    private val activeTimers = mutableMapOf<Int, TimerNotification>()

    /**
     * Reposts the stored notification for the id. It does nothing when the id has no entry or
     * POST_NOTIFICATIONS is not granted. FLAG_ONLY_ALERT_ONCE stops the updates every second from
     * alerting again.
     */
    @SuppressLint("MissingPermission")
    fun showNotification(notificationId: Int) {
        val notification = activeTimers[notificationId]
        notification ?: return
        if (hasSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)) {
            val notificationManagerCompat = M_2(this)

            val builtNotification = notification.builder.b()
            builtNotification.flags =
                builtNotification.flags or Notification.FLAG_ONLY_ALERT_ONCE or Notification.FLAG_AUTO_CANCEL

            notificationManagerCompat.b(
                null,
                notificationId,
                builtNotification
            )
        }
    }

    /**
     * duration drives the countdown and the chronometer, while progressDuration sets the span of
     * the progress bar, and the two may differ.
     */
    private fun createAndStartTimer(
        notificationId: Int,
        message: PushMessage,
        intent: Intent?,
        icon: Int,
        channelId: String,
        duration: Long,
        progressDuration: Long
    ) {
        val notificationBuilder = n_2(this, channelId).apply {
            d(Notification.FLAG_AUTO_CANCEL, true)
            H.icon = icon
            H.tickerText = n_2.c(message.message)
            e = n_2.c(message.title)
            f = n_2.c(message.message)
            d(Notification.FLAG_ONGOING_EVENT, message.sticky)
        }

        val timerRemoteViews = createRemoteViews(message, duration)
        notificationBuilder.B = timerRemoteViews
        notificationBuilder.g(c_2(1))

        NotificationUtils.setNotificationButtons(this, notificationBuilder, message, notificationId, intent)
        NotificationUtils.setNotificationClickAction(this, notificationBuilder, message, notificationId, intent)


        // Wall-clock end of the progress span; for a one-minute bar it is now plus 60000 ms.
        val endTime = System.currentTimeMillis() + progressDuration
        val timer = createCountDownTimer(notificationId, duration, progressDuration, endTime, timerRemoteViews, message)
        // The entry must be stored before showNotification, which looks up the id and returns
        // early if it is absent.
        activeTimers[notificationId] = TimerNotification(timer, notificationBuilder, timerRemoteViews, message)
        timer.start()
        showNotification(notificationId)
        startForeground(notificationId, notificationBuilder.b())
    }

    private fun createRemoteViews(
        message: PushMessage,
        duration: Long
    ): RemoteViews {
        val template = message.timerTemplate
        val type = template?.type

        // Falls back to the plain timer layout when the message has no template or the template
        // has no type.
        return if (template == null || type == null) {
            RemoteViews(packageName, R.layout.layout_timer)
        } else {
            val builder = TimerRemoteViewBuilder(type.timerLayoutResId)
                .setTitle(message.title)
                .setTitleColor(message.titleColor)
                .setMessage(message.message)
                .setMessageColor(message.messageColor)
                .setChronometerTextColor(template.timeColor)
                .setCountdownDuration(duration)

            // Only the progress-bar layout gets a bar colour.
            if (type == TimerType.PROGRESS_BAR) {
                builder.setProgressBarColor(template.progressBarColor)
            }

            builder.build(applicationContext)
        }
    }

    private fun createCountDownTimer(
        notificationId: Int,
        duration: Long,
        progressDuration: Long,
        progressBarEndTime: Long,
        views: RemoteViews,
        message: PushMessage,
    ): CountDownTimer {
        // Ticks every 1000 ms until duration ms have passed.
        return object : CountDownTimer(duration, 1000L) {
            override fun onFinish() {
                // Stops the chronometer, hides the hour label, empties the bar and reposts this
                // final state before removing the entry; the service stops if this was the last
                // timer.
                views.setChronometer(R.id.chronometer, SystemClock.elapsedRealtime(), null, false)
                views.setViewVisibility(R.id.hourLabel, View.GONE)
                views.setProgressBar(R.id.notification_progressBar, 100, 0, false)
                showNotification(notificationId)
                activeTimers.remove(notificationId)
                if (activeTimers.isEmpty()) {
                    stopSelf()
                }
            }
            override fun onTick(millisUntilFinished: Long) {
                // The chronometer counts down to this elapsed-realtime point, so 90000 ms
                // remaining puts the point 90 s ahead.
                val endTime = SystemClock.elapsedRealtime() + millisUntilFinished

                views.setChronometer(R.id.chronometer, endTime, null, true)

                // Update ProgressBar only if timerTemplate is PROGRESS_BAR
                if (message.timerTemplate?.type == TimerType.PROGRESS_BAR) {
                    // Remaining share of the span as a percentage, clamped at 0; 30000 ms left of
                    // 60000 gives 50, so the bar empties over time.
                    val remainingProgress = max(0L, progressBarEndTime - System.currentTimeMillis())
                    val progress = ((remainingProgress * 100) / progressDuration).toInt()
                    views.setProgressBar(R.id.notification_progressBar, 100, progress, false)
                }
                // Whole hours remaining; the hour label shows from 3600000 ms upward, so 5400000
                // ms gives 1 and shows it.
                val hours = millisUntilFinished / (1000 * 60 * 60)
                val isVisible = hours < 1
                views.setViewVisibility(R.id.hourLabel, if (isVisible) View.GONE else View.VISIBLE)
                showNotification(notificationId)
            }
        }
    }

    /**
     * Reads the start extras, using the typed getParcelableExtra on API 33 and above and the older
     * form below that. A missing id defaults to 0 and missing durations default to 0, while a
     * missing message or channel drops the request.
     */
    private fun handleIntent(intent: Intent) {
        val msg: PushMessage? = if (SDK_INT >= 33) {
            intent.getParcelableExtra(EXTRA_NOTIFICATION, PushMessage::class.java)
        } else {
            intent.getParcelableExtra<PushMessage>(EXTRA_NOTIFICATION)
        }
        val notificationIntent: Intent? = if (SDK_INT >= 33) {
            intent.getParcelableExtra(
                EXTRA_NOTIFICATION_INTENT,
                Intent::class.java
            )
        } else {
            intent.getParcelableExtra(EXTRA_NOTIFICATION_INTENT)
        }
        val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0)
        val icon = intent.getIntExtra(EXTRA_SMALL_ICON, 0)
        val channelId = intent.getStringExtra(EXTRA_CHANNEL_ID)
        val timerDuration = intent.getLongExtra(EXTRA_TIMER_DURATION, 0L)
        val progressBarDuration = intent.getLongExtra(EXTRA_PROGRESS_DURATION, 0L)

        if (msg == null || channelId == null) {
            return
        }
        // The old timer is cancelled first so that two timers never update the same id.
        activeTimers[notificationId]?.run { timer.cancel() }
        activeTimers.remove(notificationId)
        createAndStartTimer(notificationId, msg, notificationIntent, icon, channelId, timerDuration, progressBarDuration)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action

        // Stop requests come from DismissNotificationReceiver and leave the other timers running.
        if (intent != null && action == ACTION_STOP_TIMER) {
                // Handle dismissing logic
                val notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1)
                if (notificationId != -1) {
                    activeTimers[notificationId]?.timer?.cancel()
                    activeTimers.remove(notificationId)

                    if (activeTimers.isEmpty()) {
                        stopSelf()
                    }
                }
                return START_NOT_STICKY
        }

        // Start requests return START_STICKY, under which the system may restart the service with
        // a null intent, which is ignored here.
        intent?.let { handleIntent(it) }
        return START_STICKY
    }

    override fun onDestroy() {
        // Removes the foreground notification and cancels every timer so that no tick reposts
        // after the service is destroyed.
        stopForeground(STOP_FOREGROUND_REMOVE)
        activeTimers.values.forEach { it.timer.cancel() }
        activeTimers.clear()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_NOTIFICATION = "notification"
        const val EXTRA_NOTIFICATION_INTENT = "notification_intent"
        const val EXTRA_NOTIFICATION_ID = "notification_id"
        const val EXTRA_SMALL_ICON = "small_icon"
        const val EXTRA_CHANNEL_ID = "channel_id"
        const val EXTRA_TIMER_DURATION = "timer_duration"
        const val EXTRA_PROGRESS_DURATION = "progress_duration"
        /**
         * A prefix; the notification id is appended to it to form each dismiss action.
         */
        const val ACTION_DISMISS_NOTIFICATION = "action_dismiss_notification_"
        const val ACTION_STOP_TIMER = "action_stop_timer"
    }
}
