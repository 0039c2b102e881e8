/*
 * Lets the user pick a free date and time inside AvailableDatesDialogFragment. When its view is
 * created, the picker receives the allowed dates and is preset from the DATETIME answer in the
 * host activity's stack. When the parent's select button is pressed, the picked moment is checked
 * against the current time and the questionnaire's minimum lead time. A valid moment is then
 * written into the first DateTimeFragment's answer, and the parent dialog closes.
 */
package com.ixridex.a4client.ui.addorder.availabledates

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.toPersianDateTimeStringWithMonthNameAndDayOfWeek
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.models.response.allowedDates.AllowedDate
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire
import com.ixridex.a4client.ui.addorder.AddOrderActivity
import com.ixridex.a4client.ui.addorder.pages.DateTimeFragment
import com.ixridex.a4client.ui.common.widget.dateTimePicker.DateTimePicker
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.utils.DateTimeUtils

class MoreDateTimesFragment : BaseFragment<AddOrderActivity>(R.layout.fragment_more_date_times) {

    /**
     * This is set in onAttach and used to close the whole dialog after a valid pick.
     */
    lateinit var parentFrg: AvailableDatesDialogFragment
    private var allowedDates: List<AllowedDate>? = null
    /**
     * This holds the minimum hours between now and the picked time. It is 3 until onViewCreated
     * copies the questionnaire's value.
     */
    var hoursBeforeOrder = 3

    companion object {
        fun newInstance() = MoreDateTimesFragment()
    }

    private var answeredQuestion: Questionnaire.Question? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // This throws ClassCastException unless the fragment is a child of
        // AvailableDatesDialogFragment.
        parentFrg = parentFragment as AvailableDatesDialogFragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A view carrying this same transition name, passed to the parent's
        // showMoreDateTimeFragment, can be paired with the picker in the shared-element
        // transition.
        ViewCompat.setTransitionName(
            requireView().findViewById<DateTimePicker>(R.id.dateTimePicker),
            "dateTimePickerTransitionName"
        )
        allowedDates = DateTimeUtils.generateAllowedDates(14)
        hoursBeforeOrder = hostActivity.questionnaire.minHoursBeforeOrderAllowed

        requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).setAllowedDates(allowedDates!!)

        setTimePickerToUserSelectedTime()
    }

    private fun modifyAnsweredQuestion() {
        val pickedDateTime = DateTimeUtils.getTimeInMillis(
            requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).year,
            requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).month,
            requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).day,
            requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).hour,
            requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).minute
        )
        // The one-minute check runs first, so a past time gets its own message rather than the
        // lead-time message.
        if (pickedDateTime - System.currentTimeMillis() < 60 * 1000) {
            toast(getString(R.string.message_order_reg_limit_before_now))
            return
        }
        // With hoursBeforeOrder at 3, the limit is 3 × 3,600,000 = 10,800,000 ms, so a pick 2 h 59
        // min ahead is rejected. After either rejection, the dialog stays open.
        if (pickedDateTime - System.currentTimeMillis() < hoursBeforeOrder * 60 * 60 * 1000) {
            toast(String.format(getString(R.string.message_order_reg_limit_hours_before_order), hoursBeforeOrder))
            return
        }
        val dateTime = DateTimeUtils.dateTimeToString(
            requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).year,
            requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).month,
            requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).day,
            requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).hour,
            requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).minute,
            1
        )
        // Only the first DateTimeFragment is updated: its display text is replaced and its values
        // are reset to this single string. If there is none, nothing is written, but the dialog
        // still closes.
        hostActivity.fragments
            .filterIsInstance<DateTimeFragment>()
            .firstOrNull()
            ?.let {
                it.answer.dateTimeText = dateTime.toPersianDateTimeStringWithMonthNameAndDayOfWeek()
                it.answer.values.clear()
                it.answer.values.add(dateTime)
            }
        parentFrg.dismiss()
    }

    private fun initDateTimePicker(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).year = year
        requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).month = month
        requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).day = day
        requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).hour = hour
        requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).minute = minute
        requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).selectItems()
    }


    private fun setTimePickerToUserSelectedTime() {
        var year = 0
        var month = 0
        var day = 0
        var hour = 0
        var minute = 0
        // Only the first DATETIME answer is used. If there is none, the picker keeps its current
        // selection.
        val datetimeAnswer = hostActivity.stack
            .firstOrNull { it.type == "DATETIME" }

        datetimeAnswer?.let {
            // stored value has the form "yyyy-MM-dd HH:mm:ss"
            val dateTime = it.values.get(0) as String
            val time = dateTime.substringAfter(" ")
            // The hour is taken from before the first colon and the minute from between the first
            // and last colon, so "14:30:00" gives 14 and 30.
            hour = time.substringBefore(":").toInt()
            minute = time.substring(time.indexOf(":") + 1, time.lastIndexOf(":")).toInt()
            val date = dateTime.substringBefore(" ")
            val dateSplit = date.split("-")
            year = dateSplit[0].toInt()
            // The picker takes months counted from zero, so the stored month is lowered by one.
            month = dateSplit[1].toInt() - 1
            day = dateSplit[2].toInt()

            requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).year = year
            requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).month = month
            requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).day = day
            requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).hour = hour
            requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).minute = minute
            requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).selectItems()
        }
    }

    /**
     * This is called by the parent dialog's select button. All checks and the write-back happen in
     * modifyAnsweredQuestion.
     */
    fun selectBtnClicked() {
        modifyAnsweredQuestion()
    }
}
