/*
 * Shows a three-column grid of the available dates carried by the parent dialog's
 * priceEnquiryError, next to a wheel of times, and writes the chosen date and time into the host
 * activity's DateTimeFragment answer. onAttach binds the parent dialog and the minimum lead time.
 * onViewCreated then builds the wheel (hours, minutes, labels, preselection from the stack) before
 * the grid. The hour and minute fields are shared state: the wheel listener and the preselection
 * set them, and selectBtnClicked reads them together with the item whose selected flag the adapter
 * set. The grid's last cell hands the wheel to the parent's showMoreDateTimeFragment.
 */
package com.ixridex.a4client.ui.addorder.availabledates

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.aigestudio.wheelpicker.WheelPicker
import com.ixridex.a4client.R
import com.ixridex.a4client.calendar.calendar.PersianCalendar
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.dayOfWeek
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.inflate
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.toPersianDateStringWithMonthName
import com.ixridex.a4client.extensions.toPersianDateTimeStringWithMonthNameAndDayOfWeek
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.models.error.AvailableDate
import com.ixridex.a4client.ui.addorder.AddOrderActivity
import com.ixridex.a4client.ui.addorder.pages.DateTimeFragment
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.utils.DateTimeUtils
import com.ixridex.a4client.utils.FontSingleton
import java.util.Locale

class AvailableDatesFragment : BaseFragment<AddOrderActivity>(R.layout.fragment_availabel_dates) {

    companion object {
        fun newInstance(): AvailableDatesFragment {
            return AvailableDatesFragment()
        }
    }

    /**
     * Assigned in onAttach by casting parentFragment, so hosting this fragment under any other
     * parent throws ClassCastException.
     */
    lateinit var parentFrg: AvailableDatesDialogFragment
    /**
     * hour and minute start at 9:30 and are what checkTime and the answer string use, until the
     * wheel listener or setTimePickerToUserSelectedTime replaces them.
     */
    private var hour: Int = 9
    private var minute: Int = 30
    /**
     * The steps set the wheel's granularity: 24/1 hours times 60/15 minutes gives 96 entries; a
     * step that does not divide evenly drops the remainder through integer division.
     */
    private var hourStep: Int = 1
    private var minuteStep: Int = 15
    private var hours: IntArray? = null
    private var minutes: IntArray? = null
    /**
     * Filled in the same order as the wheel labels, so a wheel position indexes straight into this
     * list.
     */
    private var hourMinutePairs: MutableList<Pair<Int, Int>>? = null
    var hoursBeforeOrder = 3

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentFrg = parentFragment as AvailableDatesDialogFragment
        hoursBeforeOrder = hostActivity.questionnaire.minHoursBeforeOrderAllowed

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        timePicker()
        recycler()

    }

    /**
     * The selection is read from the items' selected flags, not lastSelectedPosition, and the
     * first flagged item wins; requireView throws if this runs before the view exists.
     */
    fun selectBtnClicked() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).let {
            if (it.adapter is AvailableDatesAdapter) {
                val selectedDate =
                    (it.adapter as AvailableDatesAdapter).items.firstOrNull { it.selected }
                if (selectedDate == null) {
                    toast("هیچ تاریخی انتخاب نشده است.")
                    return
                } else {
                    modifyAnsweredQuestion(selectedDate)
                }
            }
        }

    }

    private fun modifyAnsweredQuestion(selectedDate: AvailableDate) {
        // bring question answer to view
        val result = selectedDate.date.substringBefore("T").split("-")
        val (year, month, day) = PersianCalendar().gregorianToPersian(
            result[0].toInt(),
            result[1].toInt() - 1,
            result[2].toInt()
        )
        // checkTime has already shown a toast when it returns true, so nothing is written and the
        // dialog stays open.
        if (checkTime(year, month, day)) return

        val modifiedAnswerString = DateTimeUtils.dateTimeToString(
            year,
            month,
            day,
            hour,
            minute,
            1
        )

        // Only the first DateTimeFragment found is updated; if none exists the answer is untouched
        // but the dialog is still dismissed.
        hostActivity.fragments.filterIsInstance<DateTimeFragment>().firstOrNull()?.let {
            it.answer.apply {
                dateTimeText = modifiedAnswerString.toPersianDateTimeStringWithMonthNameAndDayOfWeek()
                // Clearing first leaves exactly one value, the new date-time string.
                values.clear()
                values.add(modifiedAnswerString)
            }
        }

        parentFrg.dismiss()
    }

    /**
     * Returns true to reject. Anything under 60,000 ms ahead, including past times, gets the
     * before-now message; otherwise with hoursBeforeOrder 3 the limit is 10,800,000 ms, so a time
     * 2 hours ahead (7,200,000 ms) gets the hours-before message.
     */
    private fun checkTime(year: Int, month: Int, day: Int): Boolean {
        val userSelectedDateMillis =
            DateTimeUtils.getTimeInMillis(year, month, day, hour, minute)
        if (userSelectedDateMillis - System.currentTimeMillis() < 60000) {

            toast(getString(R.string.message_order_reg_limit_before_now))
            return true
        }
        if ((userSelectedDateMillis - System.currentTimeMillis()) < hoursBeforeOrder * 60 * 60 * 1000) {
            toast(
                String.format(
                    getString(R.string.message_order_reg_limit_hours_before_order),
                    hoursBeforeOrder
                )
            )

            return true
        }
        return false
    }

    private fun timePicker() {
        requireView().findViewById<WheelPicker>(R.id.timePicker)
            .apply {
                typeface = FontSingleton.bold
            }
        // Order matters: setTimePickerData needs both arrays, and it fills hourMinutePairs, which
        // the listener indexes.
        generateHours()
        generateMinutes()
        setTimePickerData()
        listeners()
    }

    private fun listeners() {
        requireView().findViewById<WheelPicker>(R.id.timePicker)
            .setOnItemSelectedListener { picker, data, position ->

                val (selectedHour, selectedMinute) = hourMinutePairs!![position]
                hour = selectedHour
                minute = selectedMinute
            }
    }

    /**
     * Three columns; the item animator is removed so the notifyItemChanged calls on selection
     * rebind without a change animation.
     */
    private fun recycler() {
        val lm = MyRTLGridLayoutManager(
            requireContext(),
            3
        )
        val rv = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        rv.apply {
            layoutManager = lm
            setHasFixedSize(true)
        }
        val availableDates = parentFrg.priceEnquiryError.availableDates
        val availableDatesAdapter =
            AvailableDatesAdapter(availableDates)
        rv.adapter = availableDatesAdapter

        val horizontalSpacingDp = 24.dp
        rv.addItemDecoration(SpacesItemDecoration(horizontalSpacingDp, 3))
        rv.itemAnimator = null
    }

    private fun generateHours() {
        // With hourStep 1 this yields 0 through 23.
        hours = IntArray(24 / hourStep)
        for (i in hours!!.indices) {
            hours!![i] = i * hourStep
        }
    }

    private fun generateMinutes() {
        // With minuteStep 15 this yields 0, 15, 30, 45.
        minutes = IntArray(60 / minuteStep)
        for (i in minutes!!.indices) {
            minutes!![i] = i * minuteStep
        }
    }

    private fun setTimePickerData() {
        val timeList = mutableListOf<String>()
        hourMinutePairs = mutableListOf() // Initialize a list of hour-minute pairs

        for (hr in hours!!) {
            for (min in minutes!!) {
                // Converts to a 12-hour label: 13 becomes "01:00" with the pm string, 12 stays
                // "12" with pm since it is not below 12, and 0 shows as "00" with am.
                val formattedTime =
                    String.format(
                        Locale.ENGLISH,
                        "%02d:%02d %s",
                        if (hr > 12) hr - 12 else hr,
                        min,
                        context?.getString(if (hr < 12) R.string.am else R.string.pm)
                    )
                timeList.add(formattedTime)
                hourMinutePairs!!.add(Pair(hr, min)) // Add hour-minute pair to the list
            }
        }
        requireView().findViewById<WheelPicker>(R.id.timePicker)
            .also { it.data = timeList }
        setTimePickerToUserSelectedTime()
    }

    /**
     * Preselects the wheel from the first stack answer of type "DATETIME", whose first value holds
     * a space before an "HH:mm:ss" time; "14:30:00" parses to hour 14 and minute 30.
     */
    private fun setTimePickerToUserSelectedTime() {
        val answerOfDate =
            hostActivity.stack.firstOrNull { it.type == "DATETIME" }

        answerOfDate?.also { answer ->
            val time = (answer.values[0] as String).substringAfter(" ")

            hour = time.substringBefore(":").toInt()
            minute = time.substring(time.indexOf(":") + 1, time.lastIndexOf(":")).toInt()

            // If the stored time is not on a wheel step, no pair matches and the position passed
            // is -1.
            val pickerIndex = hourMinutePairs!!.indexOfFirst { it.first == hour && it.second == minute }

            requireView().findViewById<WheelPicker>(R.id.timePicker)
                .also { it.setSelectedItemPosition(pickerIndex) }
        }
    }

    /**
     * Inner so it can reach resources, requireView and parentFrg.
     */
    inner class AvailableDatesAdapter(val items: List<AvailableDate>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Remembers the last cell this adapter selected so the next tap can clear it; -1 means
         * none yet.
         */
        var lastSelectedPosition = -1
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return DateViewHolder(parent.inflate(R.layout.item_availabel_date))

        }

        /**
         * One extra cell after the dates holds the "more" button.
         */
        override fun getItemCount(): Int = items.size + 1

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val holder = (holder as DateViewHolder)
            if (position < items.size) {
                val availableDate = items[position]
                holder.dayOfMonthTv.show()
                holder.dayOfMonthTv.text = availableDate.date.toPersianDateStringWithMonthName()
                holder.dayOfWeekTv.text = availableDate.date.dayOfWeek()
                // A date whose quota converts to 0 is shown disabled and ignores taps.
                if (availableDate.quota.toInt() == 0) {
                    disableDate(holder)
                } else {
                    enableDate(holder, availableDate)
                }
            } else {
                configureMoreButton(holder)
            }
        }

        /**
         * Holders are recycled, so every property a date cell may have changed is reset here; the
         * label goes into dayOfWeekTv and dayOfMonthTv is hidden, then shown again when a date is
         * bound at 240.
         */
        private fun configureMoreButton(holder: DateViewHolder) {
            holder.root.background =
                resources.getDrawable(R.drawable.round_available_dates_gray_border_bg)
            holder.dayOfWeekTv.setTextColor(resources.getColor(R.color.primary_text))
            holder.dayOfWeekTv.text = "بیشتر"
            holder.dayOfMonthTv.gone()
            holder.imageView.gone()
            holder.root.isEnabled = true
            // Passes the wheel view so the parent can carry the chosen time over to its other
            // page.
            holder.root.click {
                parentFrg.showMoreDateTimeFragment(requireView().findViewById(R.id.timePicker))
            }
        }

        private fun enableDate(holder: DateViewHolder, availableDate: AvailableDate) {
            holder.dayOfMonthTv.setTextColor(resources.getColor(R.color.primary_text))
            holder.dayOfWeekTv.setTextColor(resources.getColor(R.color.primary_text))
            holder.root.isEnabled = true
            if (availableDate.selected) {
                holder.root.background =
                    resources.getDrawable(R.drawable.round_available_dates_green_border_bg)
                holder.imageView.show()
            } else {
                holder.root.background =
                    resources.getDrawable(R.drawable.round_available_dates_gray_border_bg)
                holder.imageView.gone()
            }

            // Positions are read at tap time, not bind time; -1 means the holder is no longer
            // bound to an item, so the tap is ignored.
            holder.root.click {
                if (holder.adapterPosition == -1) return@click
                // Clears the previous item's flag and rebinds its cell before marking the new one,
                // so at most one item taken by these taps stays selected.
                lastSelectedPosition.also {
                    if (lastSelectedPosition != -1) {
                        items[lastSelectedPosition].also { it.selected = false }
                        notifyItemChanged(lastSelectedPosition)
                    }

                }

                items[holder.adapterPosition].also {
                    it.selected = true
                    notifyItemChanged(holder.adapterPosition)
                    lastSelectedPosition = holder.adapterPosition
                }
            }
        }

        private fun disableDate(holder: DateViewHolder) {
            holder.root.background =
                resources.getDrawable(R.drawable.round_available_dates_gray_filled_bg)
            holder.dayOfMonthTv.setTextColor(resources.getColor(R.color.secondary_text))
            holder.dayOfWeekTv.setTextColor(resources.getColor(R.color.secondary_text))
            holder.imageView.gone()
            holder.root.isEnabled = false
            // Replaces any listener left from an earlier, enabled binding of this recycled holder.
            holder.root.click { }
        }
    }

    /**
     * Used for both date cells and the "more" cell.
     */
    class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val root: View = itemView.findViewById(R.id.root)
        internal val dayOfWeekTv: TextView = itemView.findViewById(R.id.tvDayOfWeek)
        internal val dayOfMonthTv: TextView = itemView.findViewById(R.id.tvDayOfMonth)
        internal val imageView: View = itemView.findViewById(R.id.imageView)
    }

    /**
     * Sets gaps by column, taken as adapter position modulo spanCount. With 3 columns and space 24
     * dp: column 0 gets 24 on the right, column 2 gets 24 on the left, the middle gets 12 on each
     * side, and every cell gets 12 below.
     */
    private class SpacesItemDecoration(
        private val space: Int,
        private val spanCount: Int
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State
        ) {
            val position = parent.getChildAdapterPosition(view)
            if (position % spanCount == 0) {
                outRect.right = space
            } else if (position % spanCount == spanCount - 1) {
                outRect.left = space
                // With two columns the second column falls in this branch, so it gets half the
                // space on both sides instead.
                if (spanCount == 2) {
                    outRect.right = space / 2
                    outRect.left = space / 2
                }
            } else {
                outRect.right = space / 2
                outRect.left = space / 2
            }

            outRect.bottom = space / 2

        }

    }

}
