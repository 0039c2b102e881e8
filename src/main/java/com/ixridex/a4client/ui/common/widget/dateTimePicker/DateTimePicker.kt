/*
 * A picker with one RecyclerView of days and one of time slots, which writes the chosen labels
 * into tvDateValue and tvTimeValue. setHoursBeforeOrder sets the reference instant and the lead
 * hours. setAllowedDates then calls rebuildAdapters, which picks a default day, drops past days
 * and builds the DatesAdapter. updateTimeList then works out which slots of the chosen day are
 * past or hidden and rebuilds the TimesAdapter. The year/month/day, hour/minute and time fields
 * hold the selection, and the adapter callbacks overwrite them on each tap.
 */
package com.ixridex.a4client.ui.common.widget.dateTimePicker

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.adapters.DatesAdapter
import com.ixridex.a4client.adapters.TimesAdapter
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4f3client.R
import dates.DateEntry
import utils.DateUtils
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire.Schedule.TimeSlot
import utils.ViewUtils

class DateTimePicker : LinearLayout {

    var year = 0
    var month = 0
    var day = 0

    /**
     * A value of -1 means no time is chosen; updateTimeList sets both back to -1 when the chosen
     * slot has passed.
     */
    var hour = -1
    var minute = -1
    var time = ""

    /**
     * This is the instant used for every past check. It is the order submission time when one is
     * given; otherwise rebuildAdapters fills it with the current time the first time it runs.
     */
    var timestamp: Long? = null
    var hoursBefore = 0

    var allowedDates: List<DateEntry>? = null
    var allowedTimes: List<TimeSlot>? = null
    var timeItems: ArrayList<TimeSlot>? = null

    var availableDates: ArrayList<DateEntry>? = null
    var dateItems: ArrayList<Triple<Int, Int, Int>>? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.root_datetime_picker, this)
    }

    var dateValue: String
        get() = findViewById<MyTextView>(R.id.tvDateValue).text.toString()
        set(text) {
            findViewById<MyTextView>(R.id.tvDateValue).text = text
        }

    var timeValue: String
        get() = findViewById<MyTextView>(R.id.tvTimeValue).text.toString()
        set(text) {
            findViewById<MyTextView>(R.id.tvTimeValue).text = text
        }

    private fun updateDateSelection(animate: Boolean) {
        // When the stored day is not in dateItems, index 0 is selected and the animation is turned
        // off.
        var index = 0
        var found = false
        for (i in 0 until dateItems!!.size) {
            val d = dateItems!![i]
            if (
                (d.first == year) &&
                (d.second == month) &&
                (d.third == day)
            ) {
                index = i
                found = true
                break
            }
        }

        findViewById<RecyclerView>(R.id.rvDate).adapter.let { adapter ->
            (adapter as DatesAdapter).select(index, animate && found)
        }
    }

    fun setHoursBeforeOrder(hours: Int, orderSubmitted: String?, orderModified: String?) {
        hoursBefore = hours
        // A null value here makes the next rebuildAdapters use the current time as the reference.
        timestamp = if (orderSubmitted != null) DateUtils.parseMillis(orderSubmitted) else null
        if (hours > 0) {
            findViewById<MyTextView>(R.id.timesHint).text = String.format(
                context.getString(R.string.hours_before_order), hours
            )
        }
    }

    fun rebuildAdapters() {
        // Get the current millis
        if (timestamp == null) timestamp = System.currentTimeMillis()

        // Default to the first date that still has an open last time slot
        if (year == 0 && month == 0 && day == 0) {
            allowedDates?.forEach { a ->
                if (year != 0 && month != 0 && day != 0) return@forEach
                allowedTimes?.takeIf { it.isNotEmpty() }?.let { t ->
                    val clock = t.last().clock.split(":")
                    val hour = clock[0].toInt()
                    val minute = if (clock.size > 1) clock[1].toInt() else 0
                    val timestamp = ViewUtils.toEpochMillis(a.year, a.month, a.day, hour, minute)
                    a.isPast = timestamp - this.timestamp!! < 1000 * 60
                    if (hoursBefore > 0) {
                        // With hoursBefore = 3 the limit is 10,800,000 ms. A 17:00 slot against a
                        // 15:00 reference gives 7,200,000, so the day counts as past.
                        a.isPast = (timestamp - this.timestamp!!) < (hoursBefore * 60 * 60 * 1000)
                    }

                    if (!a.isPast && year == 0 && month == 0 && day == 0) {
                        year = a.year
                        month = a.month
                        day = a.day
                    }
                } ?: kotlin.run {
                    // With no time slots, the first allowed day is chosen and its isPast flag is
                    // left as it was.
                    year = a.year
                    month = a.month
                    day = a.day
                }
            }
        }

        // Initializing the availableDates field
        allowedDates?.let {
            // isPast is only worked out in the default-day pass above. When a day was already
            // stored, this filter uses the flags left by earlier runs.
            availableDates = ArrayList(it.filter { !it.isPast })

            // Extracting the required data from dates
            dateItems = ArrayList(availableDates!!.map { Triple(it.year, it.month, it.day) })

            // Getting the allowed dates
            val allowed = availableDates!!

            // Constructing the adapter
            findViewById<RecyclerView>(R.id.rvDate).apply {
                adapter = DatesAdapter(allowed, context) { i, animate ->
                    val dateItem = dateItems!![i]
                    year = dateItem.first
                    month = dateItem.second
                    day = dateItem.third
                    dateValue = ViewUtils.formatDate(year, month, day)
                    // The time list is only rebuilt here when animate is false.
                    if (!animate) updateTimeList()
                }
            }
        }

        // This runs even when allowedDates is null, and builds the slots for the stored day.
        updateTimeList()
    }

    private fun updateTimeList() {
        allowedTimes?.let { time ->
            time.forEach { timeSlot ->
                timeSlot.isSelected = false
                timeSlot.isPast = false
                timeSlot.isHidden = false
                val clock = timeSlot.clock.split(":")
                val hour = clock[0].toInt()
                val minute = if (clock.size > 1) clock[1].toInt() else 0
                val timestamp = ViewUtils.toEpochMillis(year, month, day, hour, minute)
                timeSlot.isPast = timestamp - this.timestamp!! < 1000 * 60
                if (hoursBefore > 0) {
                    timeSlot.isPast = (timestamp - this.timestamp!!) < (hoursBefore * 60 * 60 * 1000)
                }
                timeSlot.isHidden = timeSlot.isPast

                // If the chosen slot is now hidden, the stored time and label are cleared. A
                // visible match is selected again and its hour and minute are restored.
                if (timeSlot.isHidden && this.time == timeSlot.time) {
                    this.time = ""
                    timeValue = ""
                    this.hour = -1
                    this.minute = -1
                } else if (this.time == timeSlot.time) {
                    timeSlot.isSelected = true
                    timeValue = timeSlot.label
                    this.hour = hour
                    this.minute = minute
                }
            }

            // Keep the last few past slots visible
            time.filter { it.isPast }.reversed().forEachIndexed { index, slot ->
                if (index <= 3) slot.isHidden = false
            }

            // Adapter indices point into this visible list, not into allowedTimes.
            timeItems = ArrayList(time.filter { !it.isHidden })

            findViewById<RecyclerView>(R.id.rvTime).apply {
                adapter = null
            }

            findViewById<RecyclerView>(R.id.rvTime).apply {
                adapter = TimesAdapter(timeItems, null, context) { i ->
                    timeItems?.let {
                        // The callback parses the clock again, so "14" gives hour 14 and minute 0.
                        this@DateTimePicker.time = it[i].time
                        val clock = it[i].clock.split(":")
                        this@DateTimePicker.hour = clock[0].toInt()
                        this@DateTimePicker.minute = if (clock.size > 1) clock[1].toInt() else 0
                        timeValue = it[i].label
                    }
                }
            }

            // The day list only animates when the stored day was found in dateItems.
            updateDateSelection(true)
        }
    }

    // The calls of the order pages.
    @JvmName("setAllowedDateList") // beside the allowedDates property's own setter
    fun setAllowedDates(dates: List<DateEntry>) {
        allowedDates = dates
        rebuildAdapters()
    }

    /**
     * The stored year/month/day steer both the default day and the selection during the rebuild.
     */
    fun selectItems() = rebuildAdapters()

    /** Picks the day after today, the second of the allowed days, and rebuilds the lists. */
    fun setToTomorrow() {
        // With fewer than two allowed days the stored day stays, and the rebuild still runs.
        allowedDates?.getOrNull(1)?.let {
            year = it.year
            month = it.month
            day = it.day
        }
        selectItems()
    }
}
