/*
 * Both conversions turn the date into a count of days, then split it into cycles, years, months
 * and days by division and remainder. Month indexes are shifted to one-based for the arithmetic
 * and back on return. persianToGregorian also stores its result in the shared GregorianCalendar so
 * that dayOfWeek reads that date; gregorianToPersian leaves the calendar untouched.
 */
package com.ixridex.a4client.calendar.calendar

import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Converts between Gregorian and Persian (solar hijri) dates. Months are zero-based on both
 * sides, as in java.util.Calendar. The last date given to persianToGregorian is kept, and
 * dayOfWeek() names its week day.
 */
class PersianCalendar {
    private val calendar = GregorianCalendar()

    fun gregorianToPersian(year: Int, month: Int, day: Int): Triple<Int, Int, Int> {
        val gm = month + 1
        val gy2 = if (gm > 2) year + 1 else year
        var days = 355666 + 365 * year + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 +
                day + GREGORIAN_DAYS_BEFORE_MONTH[gm - 1]
        var jy = -1595 + 33 * (days / 12053)
        days %= 12053
        jy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            jy += (days - 1) / 365
            days = (days - 1) % 365
        }
        val jm: Int
        val jd: Int
        // The first six months have 31 days and the rest 30. A days value of 185 gives month 6,
        // day 31, and 186 gives month 7, day 1, before the shift back to zero-based.
        if (days < 186) {
            jm = 1 + days / 31
            jd = 1 + days % 31
        } else {
            jm = 7 + (days - 186) / 30
            jd = 1 + (days - 186) % 30
        }
        return Triple(jy, jm - 1, jd)
    }

    fun persianToGregorian(year: Int, month: Int, day: Int): Triple<Int, Int, Int> {
        val jm = month + 1
        val jy = year + 1595
        var days = -355668 + 365 * jy + (jy / 33) * 8 + ((jy % 33) + 3) / 4 + day +
                if (jm < 7) (jm - 1) * 31 else (jm - 7) * 30 + 186
        var gy = 400 * (days / 146097)
        days %= 146097
        if (days > 36524) {
            days--
            gy += 100 * (days / 36524)
            days %= 36524
            if (days >= 365) days++
        }
        gy += 4 * (days / 1461)
        days %= 1461
        if (days > 365) {
            gy += (days - 1) / 365
            days = (days - 1) % 365
        }
        var gd = days + 1
        val leap = (gy % 4 == 0 && gy % 100 != 0) || gy % 400 == 0
        val monthDays = intArrayOf(31, if (leap) 29 else 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31)
        var gm = 0
        // Walks the month lengths of year gy. For day 60 of a non-leap year, 31 days are taken for
        // January and 28 for February, leaving day 1 of month index 2, which is March.
        while (gm < 11 && gd > monthDays[gm]) {
            gd -= monthDays[gm]
            gm++
        }
        // clear drops the current time fields, so the stored date has no time of day.
        calendar.clear()
        calendar.set(gy, gm, gd)
        return Triple(gy, gm, gd)
    }

    /** The Persian name of the week day of the last converted date (today before any). */
    fun dayOfWeek(): String =
        PersianCalendarConstants.persianWeekDays[calendar[Calendar.DAY_OF_WEEK] % 7]

    private companion object {
        val GREGORIAN_DAYS_BEFORE_MONTH = intArrayOf(0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334)
    }
}
