/*
 * Shows a dialog where the user picks a birth date as a Persian year, month and day on three
 * horizontal pickers, and reports it as a Gregorian date string. After the view is inflated,
 * onViewCreated wires the close and save buttons. It then fills the pickers in the order years,
 * months, days, and registers this fragment as each picker's select listener. Saving reads each
 * picker's value at its selected position, converts the date with PersianCalendar, passes a
 * yyyy-MM-dd string to the Callback found through CallbackUtil, and then dismisses.
 */
package com.ixridex.a4client.ui.newbackend.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.DialogFragment
import com.ixridex.a4client.R
import com.ixridex.a4client.calendar.calendar.PersianCalendar
import com.ixridex.a4client.calendar.calendar.PersianCalendarConstants
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.common.widget.horizontalpicker.HorizontalPicker
import com.ixridex.a4client.utils.CallbackUtil
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class BirthDayDialogFragment : DialogFragment(), HorizontalPicker.SelectListener {

    /**
     * Implemented by the host of this dialog, which receives the chosen date as a zero-padded
     * Gregorian year-month-day string.
     */
    interface Callback {
        fun onBirthDateSelected(date: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the dialog is created, or the no-title style and theme
        // do not take effect.
        setStyle(STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog_MinWidth)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.dialog_birthday, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Closing dismisses without calling the callback.
        requireView().findViewById<AppCompatImageView>(R.id.close).click {
            dismiss()
        }
        requireView().findViewById<MyMaterialButton>(R.id.btnSave).click {
            // Each picker's data is indexed by its selected position. The result is used as a
            // number below. The non-null assertion relies on the pickers having been filled at the
            // end of onViewCreated.
            val selectedYear = requireView().findViewById<HorizontalPicker>(R.id.yearPicker).data!![requireView().findViewById<HorizontalPicker>(R.id.yearPicker).getSelectedPos()]
            val selectedMonth = requireView().findViewById<HorizontalPicker>(R.id.monthPicker).data!![requireView().findViewById<HorizontalPicker>(R.id.monthPicker).getSelectedPos()]
            val selectedDay = requireView().findViewById<HorizontalPicker>(R.id.dayPicker).data!![requireView().findViewById<HorizontalPicker>(R.id.dayPicker).getSelectedPos()]
            // The pickers number months 1 to 12, while the converter works with zero-based months.
            // That is why this call subtracts one and the output adds one back. For example,
            // Persian month 1 goes in as 0.
            val gregorian = PersianCalendar().persianToGregorian(selectedYear, selectedMonth - 1, selectedDay)
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale is. If no callback
            // is found, the call is skipped, but the dialog is still dismissed.
            callback()?.onBirthDateSelected(
                String.format(
                    Locale.ENGLISH,
                    "%04d-%02d-%02d",
                    gregorian.first,
                    gregorian.second + 1,
                    gregorian.third
                )
            )
            dismiss()
        }
        years()
        months()
        days()
    }

    private fun callback(): Callback? {
        return CallbackUtil.getCallback(this, Callback::class.java)
    }

    override fun onItemSelected(result: HorizontalPicker?) {
        // Proceeds only when all three pickers hold data and the event did not come from a picker
        // tagged d.
        if (requireView().findViewById<HorizontalPicker>(R.id.yearPicker).data != null && requireView().findViewById<HorizontalPicker>(R.id.monthPicker).data != null && requireView().findViewById<HorizontalPicker>(R.id.dayPicker).data != null && result?.tag != "d") {
            val selectedYear = requireView().findViewById<HorizontalPicker>(R.id.yearPicker).data!![requireView().findViewById<HorizontalPicker>(R.id.yearPicker).getSelectedPos()]
            val selectedMonth = requireView().findViewById<HorizontalPicker>(R.id.monthPicker).data!![requireView().findViewById<HorizontalPicker>(R.id.monthPicker).getSelectedPos()]
            val selectedDay = requireView().findViewById<HorizontalPicker>(R.id.dayPicker).data!![requireView().findViewById<HorizontalPicker>(R.id.dayPicker).getSelectedPos()]

        }
    }

    /**
     * Offers 01 to 31 for every month and starts at 01.
     */
    private fun days() {
        val dayData: MutableList<String> = ArrayList(31)
        val dayModel: MutableList<Int> = ArrayList(31)
        for (i in 1..31) {
            dayModel.add(i)
            dayData.add(String.format("%02d", i))
        }
        requireView().findViewById<HorizontalPicker>(R.id.dayPicker).updateLists(ArrayList(dayData), ArrayList(dayModel))
        requireView().findViewById<HorizontalPicker>(R.id.dayPicker).setSelectedPosition(0)
        requireView().findViewById<HorizontalPicker>(R.id.dayPicker).selectListener = this
    }

    private fun years() {
        // Calendar.MONTH is zero-based and is passed as is. Only the Persian year of today is
        // kept.
        val calendar = Calendar.getInstance()
        val year = PersianCalendar().gregorianToPersian(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ).first
        val yearData: MutableList<String> = ArrayList(100)
        val yearModel: MutableList<Int> = ArrayList(100)
        // Covers the years from 100 to 10 years ago, which is 91 entries. With a current Persian
        // year of 1403, the list runs from 1303 through 1393.
        for (i in year - 100..year - 10) {
            yearModel.add(i)
            yearData.add(i.toString())
        }
        requireView().findViewById<HorizontalPicker>(R.id.yearPicker).updateLists(ArrayList(yearData), ArrayList(yearModel))
        // size - 21 = 70, which selects year - 30. For example, the picker opens at 1373 when the
        // current year is 1403.
        requireView().findViewById<HorizontalPicker>(R.id.yearPicker).setSelectedPosition(yearData.size - 21)
        requireView().findViewById<HorizontalPicker>(R.id.yearPicker).selectListener = this
    }

    /**
     * Month labels come from persianMonthNames and are paired by position with the values 1 to 12.
     */
    private fun months() {
        val monthModel: MutableList<Int> = ArrayList(12)
        for (i in 1..12) {
            monthModel.add(i)
        }
        requireView().findViewById<HorizontalPicker>(R.id.monthPicker).updateLists(ArrayList(PersianCalendarConstants.persianMonthNames.toMutableList()), ArrayList(monthModel))
        requireView().findViewById<HorizontalPicker>(R.id.monthPicker).setSelectedPosition(0)
        requireView().findViewById<HorizontalPicker>(R.id.monthPicker).selectListener = this
    }
}
