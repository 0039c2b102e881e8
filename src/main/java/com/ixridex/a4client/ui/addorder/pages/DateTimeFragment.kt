/*
 * Lets the user pick an order date and time on a DateTimePicker and turns that choice into the
 * page's answer. On view creation it takes the allowed dates from SanaApp and the minimum lead
 * hours from the host's questionnaire. It then moves the picker to a saved answer, or to tomorrow
 * if there is none. onNextButtonClicked rejects times under one minute ahead or inside the
 * lead-hours window. Otherwise it stores one formatted string in answer.values, plus Persian
 * display text in dateTimeText.
 */
package com.ixridex.a4client.ui.addorder.pages

import android.os.Bundle
import android.view.View

import com.ixridex.a4client.R
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.extensions.getDateTimeQuintetFromDateTimeString
import com.ixridex.a4client.extensions.toPersianDateTimeStringWithMonthNameAndDayOfWeek
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.models.body.OrderRequest
import com.ixridex.a4client.remote.models.response.allowedDates.AllowedDate
import com.ixridex.a4client.ui.common.widget.dateTimePicker.DateTimePicker
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.utils.DateTimeUtils
import com.ixridex.a4client.utils.Funnel

class DateTimeFragment : AddOrderBaseFragment(R.layout.fragment_datetime) {

    private var allowedDates: List<AllowedDate>? = null
    /**
     * Starts at 3 but is replaced by the questionnaire value in onViewCreated; zero or less skips
     * the lead-hours check.
     */
    private var hoursBeforeOrder = 3

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        allowedDates = SanaApp.allowedDates?.allowedDates
        hoursBeforeOrder = hostActivity.questionnaire.minHoursBeforeOrderAllowed
        requireView().findViewById<MyTextView>(R.id.title).text = question.title
        initDateTimePicker()
    }

    /**
     * The allowed dates go to the picker before it is positioned, whether from the first saved
     * value or with setToTomorrow.
     */
    private fun initDateTimePicker() {
        dateTimes()
        if(answer.values.isNotEmpty()) {
            selectedDateTime(answer.values[0].toString())
        } else {
            requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).setToTomorrow()
        }
    }

    /**
     * Splits the stored string into year, month, day, hour and minute, then passes them to the
     * overload below.
     */
    private fun selectedDateTime(selectedDateTime: String) {
    selectedDateTime.getDateTimeQuintetFromDateTimeString().apply {
            val (year, month, day, hour, minute) = this
            initDateTimePicker(year, month, day, hour, minute)
    }
    }

    private fun dateTimes() {
        // Null means SanaApp supplied no list, so DateTimeUtils builds one for 14 days instead.
        if(allowedDates == null) {
            allowedDates = DateTimeUtils.generateAllowedDates(14)
        }
        requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).allowedDates = allowedDates
    }

    /**
     * All five fields are assigned before selectItems() runs, so it sees the complete date and
     * time.
     */
    private fun initDateTimePicker(year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).year = year
        requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).month = month
        requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).day = day
        requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).hour = hour
        requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).minute = minute
        requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).selectItems()
    }


    override fun onDestroyView() {
	    // Clearing the list makes the next onViewCreated read SanaApp's dates again instead of
	    // keeping this copy.
	    allowedDates = null
	    super.onDestroyView()
    }

    override fun onNextButtonClicked(): OrderRequest.Answer? {
        // The elvis on the year returns null, so the page does not advance, when the picker or its
        // year comes back null.
        val timeInMillis: Long = DateTimeUtils.getTimeInMillis(
            pYear = requireView().findViewById<DateTimePicker>(R.id.dateTimePicker)?.year ?: return null,
            pMonth = requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).month,
            pDay = requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).day,
            hour = requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).hour,
            minute = requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).minute
        )
        val currentTime = System.currentTimeMillis()
        // The checks run in order, e.g. with hoursBeforeOrder = 3: under 60,000 ms ahead shows the
        // before-now message, and under 3 * 3,600,000 = 10,800,000 ms ahead shows the lead-hours
        // message with 3 filled in.
        if (timeInMillis - currentTime < 60 * 1000) {
            toast(getString(R.string.message_order_reg_limit_before_now))
            return null
        } else if (hoursBeforeOrder > 0 && (timeInMillis - currentTime < hoursBeforeOrder * 60 * 60 * 1000)) {
            toast(String.format(getString(R.string.message_order_reg_limit_hours_before_order), hoursBeforeOrder))
            return null
        }

        // The picker fields are formatted again into the stored string, and the same string feeds
        // the Persian text below.
        val value = DateTimeUtils.dateTimeToString(requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).year, requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).month, requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).day, requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).hour, requireView().findViewById<DateTimePicker>(R.id.dateTimePicker).minute, 1)
        // Clearing first keeps exactly one value, so pressing next again replaces the answer
        // instead of appending.
        answer.values.clear()
        answer.values.add(value)
        answer.dateTimeText = value.toPersianDateTimeStringWithMonthNameAndDayOfWeek()
        Funnel.funnelQuestions(hostActivity.funnelList, question)
        return answer
    }

    override fun onBackPressed(): Boolean {
        // Always false; this page adds no back handling of its own.
        return false
    }

    companion object {
        /**
         * The page number goes into the arguments under the key "PageKEY".
         */
        fun newInstance(page: Int): DateTimeFragment {
            val args = Bundle()
            args.putInt("PageKEY", page)
            val fragment = DateTimeFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
