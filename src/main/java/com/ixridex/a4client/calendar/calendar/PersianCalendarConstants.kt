package com.ixridex.a4client.calendar.calendar

object PersianCalendarConstants {
    /** Month names, index 0 is the first month. */
    val persianMonthNames = arrayOf(
        "فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
        "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"
    )

    /** Week days, index 0 is Saturday (Calendar.DAY_OF_WEEK % 7). */
    val persianWeekDays = arrayOf(
        "شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه", "پنج‌شنبه", "جمعه"
    )
}
