/*
 * Collects optional notification timer text, colors and a countdown length through chainable
 * setters, then build inflates the layout into a RemoteViews and applies the title, description,
 * chronometer and progress bar steps in that order. Color strings go through Color.parseColor, so
 * an unparseable value throws IllegalArgumentException during build, not when it is set. A null
 * title or message leaves that view as the layout defines it.
 */
package sdk.main.core.pushmessaging

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.SystemClock
import android.widget.RemoteViews

import androidx.annotation.LayoutRes

import ir.beltetra.android.sdk.R

class TimerRemoteViewBuilder(
    @LayoutRes private val layoutId: Int
) {

    /**
     * Milliseconds, added to elapsedRealtime; the default 0 makes the countdown end immediately.
     */
    private var countdownDuration: Long = 0
    private var title: String? = null
    private var message: String? = null
    private var titleColor: String? = null
    private var messageColor: String? = null
    private var chronometerTextColor: String? = null
    private var progressBarColor: String? = null

    /**
     * Each setter returns this builder for chaining, and passing null clears a previously set
     * value.
     */
    fun setTitle(title: String?) = apply {
        this.title = title
    }

    fun setTitleColor(titleColor: String?) = apply {
        this.titleColor = titleColor
    }

    fun setMessage(message: String?) = apply {
        this.message = message
    }

    fun setMessageColor(messageColor: String?) = apply {
        this.messageColor = messageColor
    }

    fun setChronometerTextColor(chronometerTextColor: String?) = apply {
        this.chronometerTextColor = chronometerTextColor
    }

    fun setProgressBarColor(progressBarColor: String?) = apply {
        this.progressBarColor = progressBarColor
    }

    fun setCountdownDuration(countdownDuration: Long) = apply {
        this.countdownDuration = countdownDuration
    }

    fun build(context: Context): RemoteViews {
        val remoteViews = RemoteViews(context.packageName, layoutId)

        titleConfiguration(remoteViews)
        descriptionConfiguration(remoteViews)
        chronometerConfiguration(remoteViews)
        progressBarConfiguration(remoteViews)

        return remoteViews
    }

    private fun chronometerConfiguration(remoteViews: RemoteViews) {
        chronometerTextColor?.let {
            remoteViews.setTextColor(R.id.chronometer, Color.parseColor(it))
        }

        // Runs even when nothing was set, so every built view has a running countdown; for 60000
        // the chronometer counts down from one minute.
        remoteViews.setChronometerCountDown(R.id.chronometer, true)
        remoteViews.setChronometer(
            R.id.chronometer,
            SystemClock.elapsedRealtime() + countdownDuration,
            null,
            true
        )
    }

    private fun descriptionConfiguration(remoteViews: RemoteViews) {
        if (message == null) return

        remoteViews.setTextViewText(R.id.description, message)

        messageColor?.let {
            remoteViews.setTextColor(R.id.description, Color.parseColor(it))
        }
    }

    private fun progressBarConfiguration(remoteViews: RemoteViews) {
        // RemoteViews.setColorStateList exists only from API 31, so older devices keep the
        // layout's default tint.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return

        progressBarColor?.let {
            // Calls ProgressBar.setProgressTintList by name on the remote view with a single-color
            // list.
            remoteViews.setColorStateList(
                R.id.notification_progressBar,
                "setProgressTintList",
                ColorStateList.valueOf(Color.parseColor(it))

            )
        }
    }

    private fun titleConfiguration(remoteViews: RemoteViews) {
        if (title == null) return

        remoteViews.setTextViewText(R.id.title, title)

        titleColor?.let {
            remoteViews.setTextColor(R.id.title, Color.parseColor(it))
        }
    }

}
