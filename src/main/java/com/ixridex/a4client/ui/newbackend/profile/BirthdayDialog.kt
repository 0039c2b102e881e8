/*
 * Builds the same three-picker Persian birth-date layout as BirthDayDialogFragment, but as a plain
 * Dialog constructed directly from a Context. onCreate removes the title, sets the layout,
 * stretches the window to full width, and then fills the year, month and day pickers in that
 * order. It registers this dialog as each picker's select listener. Nothing here reads the
 * selection back.
 */
package com.ixridex.a4client.ui.newbackend.profile

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.ixridex.a4client.R
import com.ixridex.a4client.calendar.calendar.PersianCalendar
import com.ixridex.a4client.calendar.calendar.PersianCalendarConstants
import com.ixridex.a4client.ui.common.widget.horizontalpicker.HorizontalPicker
import java.util.ArrayList
import java.util.Calendar

class BirthdayDialog(context: Context) : Dialog(context), HorizontalPicker.SelectListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_birthday)
        // Set after the content, so the window spans the full width and its height follows the
        // layout.
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        // init runs only after setContentView, because findViewById needs the inflated layout.
        init()
    }

    private fun init() {
        years()
        months()
        days()
    }

    /**
     * Same 01 to 31 list for every month, starting at 01.
     */
    private fun days() {
        val dayData: MutableList<String> = ArrayList(31)
        val dayModel: MutableList<Int> = ArrayList(31)
        for (i in 1..31) {
            dayModel.add(i)
            dayData.add(String.format("%02d", i))
        }
        findViewById<HorizontalPicker>(R.id.dayPicker).updateLists(ArrayList(dayData), ArrayList(dayModel))
        findViewById<HorizontalPicker>(R.id.dayPicker).setSelectedPosition(0)
        findViewById<HorizontalPicker>(R.id.dayPicker).selectListener = this
    }

    private fun years() {
        val calendar = Calendar.getInstance()
        val year = PersianCalendar().gregorianToPersian(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).first
        val yearData: MutableList<String> = ArrayList(100)
        val yearModel: MutableList<Int> = ArrayList(100)
        // Covers 91 years, from 100 to 10 years ago. The selected index size - 21 = 70 opens the
        // picker at year - 30.
        for (i in year - 100..year - 10) {
            yearModel.add(i)
            yearData.add(i.toString())
        }
        findViewById<HorizontalPicker>(R.id.yearPicker).updateLists(ArrayList(yearData), ArrayList(yearModel))
        findViewById<HorizontalPicker>(R.id.yearPicker).setSelectedPosition(yearData.size - 21)
        findViewById<HorizontalPicker>(R.id.yearPicker).selectListener = this
    }

    private fun months() {
        val monthModel: MutableList<Int> = ArrayList(12)
        for (i in 1..12) {
            monthModel.add(i)
        }
        // Labels and values 1 to 12 are matched by position.
        findViewById<HorizontalPicker>(R.id.monthPicker).updateLists(ArrayList(PersianCalendarConstants.persianMonthNames.toMutableList()), ArrayList(monthModel))
        findViewById<HorizontalPicker>(R.id.monthPicker).setSelectedPosition(0)
        findViewById<HorizontalPicker>(R.id.monthPicker).selectListener = this
    }

    override fun onItemSelected(result: HorizontalPicker?) {

    }
}
