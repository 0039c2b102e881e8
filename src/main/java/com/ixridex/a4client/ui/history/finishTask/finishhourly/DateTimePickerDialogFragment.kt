/*
 * Lets the user pick a date and time on three picker wheels and returns the result as
 * milliseconds. newInstance puts a start-or-end flag and the initial millis into the arguments.
 * onViewCreated reads them, fills the day, hour and minute pickers, and sets each picker to the
 * initial value. On OK it combines the chosen day, hour and minute in a Calendar, sends the result
 * to onStartDateTimeSelected or onEndDateTimeSelected according to the flag, and closes the
 * dialog.
 */
package com.ixridex.a4client.ui.history.finishTask.finishhourly

import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.getHourComponent
import com.ixridex.a4client.extensions.getMinuteComponent
import com.ixridex.a4client.extensions.millisNoTime
import com.ixridex.a4client.extensions.toPersianDateString
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4client.utils.CallbackUtil
import kotlinx.android.synthetic.main.dialogfragment_datetime.view.*
import java.util.Calendar
import kotlin.ranges.step

class DateTimePickerDialogFragment : DialogFragment() {

    companion object {

        /**
         * The flag picks which callback method gets the result, and millis sets the starting
         * picker positions.
         */
        fun newInstance(isStart: Boolean, millis: Long): DateTimePickerDialogFragment {
            val fragment = DateTimePickerDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("isStartDateTimeKEY", isStart)
            bundle.putLong("millis", millis)
            fragment.arguments = bundle
            return fragment
        }

    }

    private var isStart: Boolean = true
    private var millis: Long = 0
    /**
     * Parallel lists: the label at an index in dateStrings belongs to the day start at the same
     * index in dateMillis, and the date picker's value is that index.
     */
    private val dateStrings = mutableListOf<String>()
    private var dateMillis = mutableListOf<Long>()
    private val hourStrings = mutableListOf<String>()
    private val minuteStrings = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialogfragment_datetime, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The arguments from newInstance must be present, or the !! throws.
        isStart = arguments!!.getBoolean("isStartDateTimeKEY")
        millis = arguments!!.getLong("millis")
        toolbar()
        dates()
        hours()
        minutes()
        listeners()
    }

    private fun listeners() {
        requireView().okBtn.click {
            // The date picker value is an index into dateMillis. The hour and minute values are
            // the hour and minute themselves, because those label lists start at zero.
            val selectedDate = dateMillis[requireView().datePicker.value]
            val selectedHour = requireView().hourPicker.value
            val selectedMinute = requireView().minutePicker.value
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = selectedDate
            calendar.set(Calendar.HOUR_OF_DAY, selectedHour)
            calendar.set(Calendar.MINUTE, selectedMinute)
            // If no Callback is found, the result is dropped but the dialog still dismisses.
            val c = callback()
            if (isStart) {
                c?.onStartDateTimeSelected(calendar.timeInMillis)
            } else {
                c?.onEndDateTimeSelected(calendar.timeInMillis)
            }
            dismiss()
        }
    }

    private fun callback() = CallbackUtil.getCallback(this, Callback::class.java)

    interface Callback {
        fun onStartDateTimeSelected(millis: Long)
        fun onEndDateTimeSelected(millis: Long)
    }

    private fun dates() {
        val today = System.currentTimeMillis().millisNoTime()
        // Yesterday and today
        val days = today - DateUtils.DAY_IN_MILLIS..today step DateUtils.DAY_IN_MILLIS
        days.forEach {
            dateMillis.add(it)
            dateStrings.add(it.toPersianDateString())
        }
        // This matches on the day start of the initial millis. If that day is neither of the two
        // entries, indexOf returns -1 and that value goes to the picker.
        val index = dateMillis.indexOf(millis.millisNoTime())
        requireView().datePicker.setDisplayedValues(dateStrings)
        requireView().datePicker.value = index

    }


    private fun hours() {
        for (i in 0..23) {
            // Two-digit label with a trailing space, for example 7 becomes "07 ".
            val s = ("%02d ").format(i)
            hourStrings.add(s)
        }
        requireView().hourPicker.setDisplayedValues(hourStrings)
        // The index equals the hour, so hour 14 selects "14 ".
        requireView().hourPicker.value = millis.getHourComponent()
    }

    private fun minutes() {
        for (i in 0..59) {
            // Pads single digits with a zero, for example 5 becomes "05" while 42 stays "42".
            var s = if (i < 10) {
                "0$i"
            } else {
                "$i"
            }
            minuteStrings.add(s)
        }
        requireView().minutePicker.setDisplayedValues(minuteStrings)
        requireView().minutePicker.value = millis.getMinuteComponent()
    }

    private fun toolbar() {
        with(requireView().sanaToolbar) {
            // Only the close button is visible, but both toolbar callbacks just dismiss.
            setBackVisible(false)
            setCloseVisible(true)
            setCallback(object : SanaProgressToolbar.Callback {
                override fun onCloseButtonPressed() {
                    dismiss()
                }

                override fun onBackButtonPressed() {
                    dismiss()
                }
            })
        }
    }
}
