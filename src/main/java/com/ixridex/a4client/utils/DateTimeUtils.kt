/*
 * Converts dates between the Persian and Gregorian calendars through PersianCalendar and formats
 * them as display text, date keys or epoch milliseconds. Each method builds its own calendar
 * objects, so calls are independent of one another. Month indexes handed to java.util.Calendar are
 * zero-based, and the two formatters add one when printing.
 */
package com.ixridex.a4client.utils

import com.ixridex.a4client.calendar.calendar.PersianCalendar
import com.ixridex.a4client.calendar.calendar.PersianCalendarConstants
import com.ixridex.a4client.remote.models.response.allowedDates.AllowedDate
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

object DateTimeUtils {

    /**
     * The converted value is discarded, and dayOfWeek() is then read from the same
     * PersianCalendar. That weekday is joined with the two-digit day and the name at index month.
     */
    fun generatePersianDateStringFromPersianComponents(year: Int, month: Int, day: Int) = with(PersianCalendar()) {
        persianToGregorian(year, month, day)
        dayOfWeek() + " " + String.format(Locale.ENGLISH, "%02d", day) + " " + PersianCalendarConstants.persianMonthNames[month]
    }

    /**
     * Yields numberOfDays entries from today onward, or an empty list for zero or less. Each date
     * is written unpadded as year-month-day, with the Persian month raised by one.
     */
    fun generateAllowedDates(numberOfDays: Int): MutableList<AllowedDate> {
        val dates = mutableListOf<AllowedDate>()
        val todayGregorian = Calendar.getInstance()
        val persianCalendar = PersianCalendar()
        (1..numberOfDays).forEach {
            val today = AllowedDate()
            persianCalendar.gregorianToPersian(todayGregorian.get(Calendar.YEAR), todayGregorian.get(Calendar.MONTH), todayGregorian.get(Calendar.DAY_OF_MONTH)).also { todayPersian ->
                today.date = "${todayPersian.first}-${todayPersian.second + 1}-${todayPersian.third}"
                dates.add(today)
            }
            // add rolls over month and year ends.
            todayGregorian.add(Calendar.DAY_OF_MONTH, 1) // Increment date
        }
        return dates
    }

    fun getPersianMonthAndYear(date: String): String {
        // Returns an empty string unless the text before T splits into exactly three
        // dash-separated parts; non-numeric parts make toInt throw NumberFormatException.
        if (!date.contains("T")) return ""
        val parts = date.substring(0, date.indexOf("T")).split("-".toRegex())
            .dropLastWhile { it.isEmpty() }
            .toTypedArray()
        if (parts.size != 3) return ""
        val year = parts[0].toInt()
        val month = parts[1].toInt() - 1
        val day = parts[2].toInt()
        val persianDate = PersianCalendar().gregorianToPersian(year, month, day)
        return PersianCalendarConstants.persianMonthNames[persianDate.second] + " " + persianDate.first
    }

    fun getTimeInMillis(pYear: Int, pMonth: Int, pDay: Int, hour: Int, minute: Int): Long {
        val gregorianDate = PersianCalendar().persianToGregorian(pYear, pMonth, pDay)
        val year = gregorianDate.first
        val month = gregorianDate.second
        val day = gregorianDate.third
        // Starts at the current instant and only the fields set below change, so seconds and
        // milliseconds keep the current clock values.
        val calendar = GregorianCalendar()
        calendar[Calendar.YEAR] = year
        calendar[Calendar.MONTH] = month
        calendar[Calendar.DAY_OF_MONTH] = day
        calendar[Calendar.HOUR_OF_DAY] = hour
        calendar[Calendar.MINUTE] = minute
        return calendar.timeInMillis
    }

    fun dateTimeToString(
        year: Int, month: Int, day: Int,
        hour: Int, minute: Int, seconds: Int
    ): String {
        val yearString = String.format(Locale.ENGLISH, "%04d", year)
        // Month is zero-based here, so month 0 prints as 01, and %02d pads day 5 to 05.
        val monthString = String.format(Locale.ENGLISH, "%02d", month + 1)
        val dayString = String.format(Locale.ENGLISH, "%02d", day)
        val hourString = String.format(Locale.ENGLISH, "%02d", hour)
        val minuteString = String.format(Locale.ENGLISH, "%02d", minute)
        val secondsString = String.format(Locale.ENGLISH, "%02d", seconds)
        return "$yearString-$monthString-$dayString $hourString:$minuteString:$secondsString"
    }

    fun dateToString(year: Int, month: Int, day: Int): String {
        val yearString = String.format(Locale.ENGLISH, "%04d", year)
        val monthString = String.format(Locale.ENGLISH, "%02d", month + 1)
        val dayString = String.format(Locale.ENGLISH, "%02d", day)
        return "$yearString-$monthString-$dayString"
    }
}
