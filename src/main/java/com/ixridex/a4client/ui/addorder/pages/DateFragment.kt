/*
 * Shows a single date question: it loads the allowed dates into a picker and preselects either the
 * saved answer or tomorrow. On Next, the chosen year, month and day are written back as the
 * answer's only value. The answer also gets a display text, and the question is recorded in the
 * host's funnel list.
 */
package com.ixridex.a4client.ui.addorder.pages

import android.os.Bundle
import android.view.View
import com.ixridex.a4client.R
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.extensions.getDateTripleFromDateString
import com.ixridex.a4client.extensions.toPersianDateTimeStringWithMonthNameAndDayOfWeek
import com.ixridex.a4client.remote.models.body.OrderRequest
import com.ixridex.a4client.remote.models.response.allowedDates.AllowedDate
import com.ixridex.a4client.ui.common.widget.dateTimePicker.DatePicker
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.utils.DateTimeUtils
import com.ixridex.a4client.utils.Funnel

class DateFragment : AddOrderBaseFragment(R.layout.fragment_date) {

    private var allowedDates: List<AllowedDate>? = null
    private var hoursBeforeOrder = 3

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The value may be null; dateTimes then falls back to generated dates.
        allowedDates = SanaApp.allowedDates?.allowedDates
        hoursBeforeOrder = hostActivity.questionnaire.minHoursBeforeOrderAllowed
        requireView().findViewById<MyTextView>(R.id.title).apply {
            text = question.title
        }
        initDateTimePicker()
    }

    private fun initDateTimePicker() {
        dateTimes()
        // The answer has values when this page was already answered and the view was recreated.
        if (answer.values.isNotEmpty()) {
            // The first stored value is parsed back into a year, month and day triple for the
            // picker.
            selectedDateTime(answer.values[0].toString())
        } else {
            requireView().findViewById<DatePicker>(R.id.datePicker).setToTomorrow()
        }
    }

    private fun selectedDateTime(selectedDateTime: String) {
        val selectedDate = selectedDateTime.getDateTripleFromDateString()
        initDateTimePicker(
            selectedDate.first,
            selectedDate.second,
            selectedDate.third
        )
    }

    private fun dateTimes() {
        // The argument 14 is the count passed to the generator when no app-wide dates are loaded.
        if (allowedDates == null) allowedDates = DateTimeUtils.generateAllowedDates(14)
        requireView().findViewById<DatePicker>(R.id.datePicker).setAllowedDates(allowedDates)
    }

    private fun initDateTimePicker(year: Int, month: Int, day: Int) {
        requireView().findViewById<DatePicker>(R.id.datePicker).apply {
            this.year = year
            this.month = month
            this.day = day
            selectItems()
        }
    }

    override fun onDestroyView() {
        // Clearing the field makes the next view creation read the app-wide dates again.
        allowedDates = null
        super.onDestroyView()
    }

    override fun onNextButtonClicked(): OrderRequest.Answer {
        val dateString = requireView().findViewById<DatePicker>(R.id.datePicker).run {
            DateTimeUtils.dateToString(year, month, day)
        }
        // Clearing first keeps exactly one date in the answer, even after repeated Next presses.
        answer.values.clear()
        answer.values.add(dateString)
        answer.dateTimeText = dateString.toPersianDateTimeStringWithMonthNameAndDayOfWeek()
        Funnel.funnelQuestions(hostActivity.funnelList, question)
        return answer
    }

    /**
     * Returning false leaves back handling to the host.
     */
    override fun onBackPressed(): Boolean = false

    companion object {
        /**
         * The page index is stored under the key that the base class reads in onViewCreated.
         */
        fun newInstance(page: Int) = DateFragment().apply {
            arguments = Bundle().apply {
                putInt("PageKEY", page)
            }
        }
    }
}
