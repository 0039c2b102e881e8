/*
 * A day list widget that shows either allowed days or time slots in the one RecyclerView, and
 * writes the chosen entry's text into the tvDateValue label. setAllowedDatesWithTimes marks days
 * inside the lead time as past and hidden, keeps the rest in dates and builds a TimesAdapter over
 * them. While dates is still null, assigning allowedTimes builds a time slot list instead. Taps
 * write year/month/day or time through the adapter callback, and updateSelection re-selects the
 * stored entry, branching on timeType.
 */
package com.ixridex.a4client.ui.common.widget.dateTimePicker

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.adapters.TimesAdapter
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4f3client.R
import dates.DateEntry
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire.Schedule.TimeSlot
import utils.ViewUtils

class DatePicker : LinearLayout {

    var year = 0
    var month = 0
    var day = 0

    var dates: ArrayList<DateEntry>? = null
    /**
     * Mirrors dates one to one as (year, month, day), so an adapter index looks up both lists
     * alike.
     */
    var dateItems: ArrayList<Triple<Int, Int, Int>>? = null

    var time = ""

    var timeType: String? = null
    var allowedDates: List<DateEntry>? = null
    var allowedTimes: List<TimeSlot>? = null
        set(value) {
            // Every assignment rebuilds the adapter, but the time slot list is only built while
            // dates is null.
            field = value
            rebuildAdapter()
        }

    var dateValue: String
        get() = findViewById<MyTextView>(R.id.tvDateValue).text.toString()
        set(text) {
            findViewById<MyTextView>(R.id.tvDateValue).text = text
        }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.root_date_picker, this)
    }

    private fun refreshSelection() {
        // In "just_date" mode this needs setAllowedDatesWithTimes to have run, because dateItems
        // is read with !!.
        if (timeType == "just_date") {
            dateItems!!.forEachIndexed { i, f ->
                if (f.first == year && f.second == month && f.third == day) {
                    // Inside apply these names resolve to the picker's own year, month and day, so
                    // the stored day is set to zeros once it has been matched.
                    f.apply { year = 0; month = 0; day = 0 }
                    findViewById<RecyclerView>(R.id.rvDate).adapter.let { adapter ->
                        (adapter as TimesAdapter).select(i)
                    }
                }
            }
        } else {
            // In time mode every slot whose time equals the stored time is selected by its index.
            allowedTimes?.forEachIndexed { i, q ->
                if (q.time == time) {
                    findViewById<RecyclerView>(R.id.rvDate).adapter.let { adapter ->
                        (adapter as TimesAdapter).select(i)
                    }
                }
            }
        }
    }

    fun setAllowedDatesWithTimes(allowed: List<DateEntry>?, hours: Int) {
        allowedDates = allowed
        val now = System.currentTimeMillis()
        // Hide dates whose end of day falls within the required lead time
        allowedDates?.forEach { a ->
            val timestamp = ViewUtils.toEpochMillis(a.year, a.month, a.day, 23, 59) - now
            // The gap runs from now to 23:59 of that day. By default a day needs at least one
            // minute left. With hours = 2, a gap of 90 minutes gives 5,400,000 < 7,200,000, so the
            // day is past and hidden.
            a.isPast = timestamp < 1000 * 60
            if (hours > 0) a.isPast = timestamp < hours * 60 * 60 * 1000
            a.isHidden = a.isPast
        }

        // Only days that are not hidden reach the adapter, so adapter indices point into this
        // filtered list, not into allowedDates.
        dates = ArrayList(allowedDates!!.filter { !it.isHidden })
        rebuildAdapter()
    }

    private fun rebuildAdapter() {
        // Once dates is set, the date list always wins and allowedTimes is ignored here.
        if (dates != null) {
            // Extracting the required data from dates
            dateItems = ArrayList(dates!!.map { Triple(it.year, it.month, it.day) })

            // Getting the allowed dates
            val allowed = dates!!

            // Constructing the adapter
            findViewById<RecyclerView>(R.id.rvDate).apply {
                // A null first argument makes the adapter list days, and index i is read from
                // dateItems.
                adapter = TimesAdapter(null, allowed, context) { i ->
                    val dateItem = dateItems!![i]
                    year = dateItem.first
                    month = dateItem.second
                    day = dateItem.third
                    dateValue = ViewUtils.formatDate(year, month, day)
                }
            }
        } else allowedTimes?.let { q ->
            findViewById<RecyclerView>(R.id.rvDate).apply {
                // The callback reads allowedTimes again at tap time, so it uses whatever list is
                // current then.
                adapter = TimesAdapter(q, null, context) { i ->
                    allowedTimes?.let { q2 ->
                        time = q2[i].time
                        dateValue = q2[i].label
                    }
                }
            }
        }
    }

    fun updateSelection() {
        if (timeType == "just_date") {
            // Clears the past and hidden flags and deselects each selected day; refreshSelection
            // then selects the stored day again.
            dates?.forEachIndexed { i, a ->
                a.isPast = false
                a.isHidden = false
                if (a.isSelected) {
                    a.isSelected = false
                    findViewById<RecyclerView>(R.id.rvDate).let { rvDate ->
                        (rvDate.adapter as TimesAdapter).deselect(i)
                    }
                }
            }
        } else allowedTimes.let { q ->
            if (!q.isNullOrEmpty()) {
                // Resets the stored time to the first slot, so refreshSelection selects the first
                // slot.
                time = q[0].time
            }
        }
        refreshSelection()
    }

    fun setBaseData(timeType: String) {
        this.timeType = timeType
    }

    // The calls of the order pages.
    @JvmName("setAllowedDateList") // beside the allowedDates property's own setter
    fun setAllowedDates(allowed: List<DateEntry>?) = setAllowedDatesWithTimes(allowed, 0)

    /** Selects the day year/month/day in the list, which reports it as the value. */
    fun selectItems() {
        // indexOf compares the Triples by value. When there is no match, or dateItems is null, the
        // index is -1 and nothing is selected.
        val index = dateItems?.indexOf(Triple(year, month, day)) ?: -1
        if (index >= 0) (findViewById<RecyclerView>(R.id.rvDate).adapter as TimesAdapter).select(index)
    }

    /** Selects the day after today, the second of the allowed days. */
    fun setToTomorrow() {
        // With fewer than two allowed days the stored day stays. A day that was hidden is missing
        // from dateItems, so selectItems then selects nothing.
        allowedDates?.getOrNull(1)?.let {
            year = it.year
            month = it.month
            day = it.day
        }
        selectItems()
    }
}
