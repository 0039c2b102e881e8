/*
 * Converts epoch-millisecond timestamps into Persian-calendar text and time parts. Each function
 * loads the value into a default-zone Calendar, reads the Gregorian year, zero-based month and
 * day, and passes them to PersianCalendar.gregorianToPersian. The month it returns is treated as
 * zero-based: it is printed as m + 1 and used directly as an index into the month names. All
 * numbers are formatted with the English locale, so digits stay ASCII.
 */
package com.ixridex.a4client.extensions

import com.ixridex.a4client.calendar.calendar.PersianCalendar
import com.ixridex.a4client.calendar.calendar.PersianCalendarConstants
import java.util.Calendar
import java.util.Locale

fun Long.dayOfWeek(): String {
    val c = Calendar.getInstance(Locale.ENGLISH)
    c.timeInMillis = this
    // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so % 7 maps Saturday to 0, Sunday to 1 and
    // Friday to 6, which puts Saturday at index 0 of the weekday array.
    return PersianCalendarConstants.persianWeekDays[c[Calendar.DAY_OF_WEEK] % 7]
}

fun Long.toPersianDateString(): String {
    val c = Calendar.getInstance()
    c.timeInMillis = this
    val persianCalendar = PersianCalendar()
    val (y, m, d) = persianCalendar.gregorianToPersian(
        c[Calendar.YEAR],
        c[Calendar.MONTH],
        c[Calendar.DAY_OF_MONTH]
    )
    // For example, year 1402, month index 0 and day 5 give 1402/01/05.
    val dateName = String.format(Locale.ENGLISH, "%04d", y) + "/" + String.format(
        Locale.ENGLISH,
        "%02d",
        m + 1
    ) + "/" + String.format(Locale.ENGLISH, "%02d", d)
    return "$dateName، ${dateName.dayOfWeek()}"
}

/**
 * Clears the hour, minute, second and millisecond in the default time zone, which gives local
 * midnight of the same day.
 */
fun Long.millisNoTime(): Long {
    val c = Calendar.getInstance()
    c.timeInMillis = this
    c[Calendar.HOUR_OF_DAY] = 0
    c[Calendar.MINUTE] = 0
    c[Calendar.SECOND] = 0
    c[Calendar.MILLISECOND] = 0
    return c.timeInMillis
}

fun Long.toPersianDateTimeString(boldDateTime: Boolean = false): CharSequence {
    val c = Calendar.getInstance()
    c.timeInMillis = this
    val persianCalendar = PersianCalendar()
    val date = persianCalendar.gregorianToPersian(
        c[Calendar.YEAR],
        c[Calendar.MONTH],
        c[Calendar.DAY_OF_MONTH]
    )
    val m = date.second
    val d = date.third
    val dateName = String.format(Locale.ENGLISH, "%02d ", d) + PersianCalendarConstants.persianMonthNames[m]
    val timeName = String.format(
        Locale.ENGLISH,
        "%02d",
        c[Calendar.HOUR_OF_DAY]
    ) + ":" + java.lang.String.format(Locale.ENGLISH, "%02d", c[Calendar.MINUTE])
    var dateTime = "${this.dayOfWeek()}، ${dateName.replace("-", "/")}، $timeName"

    return dateTime
}

fun Long.toPersianDateTimeStringForServer(): String {
    val c = Calendar.getInstance()
    c.timeInMillis = this
    val persianCalendar = PersianCalendar()
    val date = persianCalendar.gregorianToPersian(
        c[Calendar.YEAR],
        c[Calendar.MONTH],
        c[Calendar.DAY_OF_MONTH]
    )
    val y = date.first
    val m = date.second
    val d = date.third
    // For example, 1402, month index 6 and day 9 at 14:05 give 1402-07-09 14:05:01, because the
    // seconds are always written as 01.
    val dateName = String.format(Locale.ENGLISH, "%04d-%02d-%02d", y, m + 1, d)
    val timeName = String.format(
        Locale.ENGLISH,
        "%02d",
        c[Calendar.HOUR_OF_DAY]
    ) + ":" + String.format(Locale.ENGLISH, "%02d", c[Calendar.MINUTE]) + ":01"
    return "$dateName $timeName"
}

/**
 * The result is on the 0–23 scale in the default time zone.
 */
fun Long.getHourComponent(): Int {
    val c = Calendar.getInstance()
    c.timeInMillis = this
    return c[Calendar.HOUR_OF_DAY]
}

fun Long.getMinuteComponent(): Int {
    val c = Calendar.getInstance()
    c.timeInMillis = this
    return c[Calendar.MINUTE]
}
