/*
 * String extensions that parse server error JSON, validate and compare text, build colored or bold
 * spans, swap Persian, Arabic-Indic and ASCII digits, and turn date strings into Persian display
 * text or epoch milliseconds. Date handling splits a string with getDatePart and getTimePart,
 * reads numbers with getDateTripleFromDateString and getTimePairFromString, and converts between
 * calendars with PersianCalendar. Millis come from getMillisFromGregorianComponents. The
 * formatters treat strings beginning with 13 or 14 as Persian dates, while toMillis treats only a
 * leading 2 as Gregorian. Parsed months are zero-based throughout and index persianMonthNames
 * directly.
 */
package com.ixridex.a4client.extensions

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.ixridex.a4client.calendar.calendar.PersianCalendar
import com.ixridex.a4client.calendar.calendar.PersianCalendarConstants
import com.ixridex.a4client.gson.GsonUnmarshaller
import com.ixridex.a4client.models.Quintet
import com.ixridex.a4client.remote.models.error.NewAddressError
import com.ixridex.a4client.remote.models.error.PriceEnquiryError
import com.ixridex.a4client.remote.newbackend.models.ServerError
import java.text.Normalizer
import java.util.Calendar

/**
 * Hands the possibly null JSON text to GsonUnmarshaller as a NewAddressError; the next two
 * functions do the same for ServerError and PriceEnquiryError.
 */
fun String?.toAddNewAddressError(): NewAddressError = GsonUnmarshaller.unmarshal(
    NewAddressError::class.java,
    this
)

fun String?.toServerError(): ServerError = GsonUnmarshaller.unmarshal(
    ServerError::class.java,
    this
)

fun String?.toPriceEnquiryError(): PriceEnquiryError = GsonUnmarshaller.unmarshal(
    PriceEnquiryError::class.java,
    this
)

/**
 * Checks only the length, 4 to 11 characters inclusive, not which characters appear.
 */
fun String.isValidPhone(): Boolean = this.length in 4..11

/**
 * Accepts exactly 11 characters starting with "09"; characters after the prefix are not checked.
 */
fun String.isValidMobile(): Boolean = this.startsWith("09") && this.length == 11

/**
 * Trims first, and blank text yields a fixed phrase. Otherwise the suffix follows a space, with
 * one letter added before it when the text ends in either of the two checked letters.
 */
fun String.aziz(): String = this.trim().run {
    if (isBlank()) "کاربر عزیز" else "${if (substring(length - 1) == "ا" || substring(length - 1) == "و") "${this}ی" else this} عزیز"
}

fun String.highlightTextPart(
    textToHighlight: String,
    color: Int,
    highlightAll: Boolean = true
): SpannableString {
    val spannableString = SpannableString(this)

    if (textToHighlight.isEmpty())
        return spannableString

    val spanStartIndex = mutableListOf<Int>()
    // The search ignores case, so "AB" in "xaby" matches at index 1.
    var startIndex = this.indexOf(textToHighlight, 0, true)
    while (startIndex >= 0) {
        if (startIndex != -1) {
            spanStartIndex.add(startIndex)
        }
        // The search resumes after the end of the last match, so matches never overlap: "aaa"
        // searched for "aa" yields only start 0.
        startIndex = this.indexOf(
            textToHighlight,
            startIndex + textToHighlight.length,
            true
        )
        // With highlightAll false, only the first match is kept.
        if (!highlightAll) break
    }

    spanStartIndex.forEach {
        val finalStartIndex = it
        // The end is clamped to the text length, so a span never runs past the string.
        val finalEndIndex = Math.min(it + textToHighlight.length, this.length)
        try {
            // With EXCLUSIVE_INCLUSIVE, text later inserted at a span's end also takes the color.
            // An IndexOutOfBoundsException skips only that span.
            spannableString.setSpan(
                ForegroundColorSpan(color),
                finalStartIndex,
                finalEndIndex,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE
            )
        } catch (e: IndexOutOfBoundsException) { /* Do nothing */
        }
    }

    return spannableString
}

/**
 * NFD splits accented letters into a base letter plus combining marks, which normalizeRegex then
 * removes, so "é" becomes "e".
 */
fun String.normalizeString(): String {
    val nfdNormalizedString =
        Normalizer.normalize(this, Normalizer.Form.NFD)
    return normalizeRegex.replace(nfdNormalizedString, "")
}

/**
 * Requires at least one ASCII digit, so an empty string or Persian digits yield false.
 */
fun String.areDigitsOnly(): Boolean = this.matches(Regex("[0-9]+"))

/**
 * A null receiver yields false instead of throwing.
 */
fun String?.eqIc(other: String): Boolean = this?.equalsIgnoreCase(other) ?: false

/**
 * Lowercases both sides with the default locale, then compares their content.
 */
fun String.equalsIgnoreCase(other: String): Boolean =
    this.toLowerCase().contentEquals(other.toLowerCase())

/**
 * Two-argument form; a null on either side matches only another null.
 */
@JvmName("equalsIgnoreCaseOf")
fun equalsIgnoreCase(first: String?, second: String?): Boolean =
    if (first == null || second == null) first == second else first.equalsIgnoreCase(second)

/**
 * A null receiver yields false. Both sides map "آ" to "ا", lowercase and turn digits into ASCII
 * before the substring test, so the query "۱۲" finds "12". An empty query always matches.
 */
fun String?.filtOk(other: String): Boolean =
    this?.replace("آ", "ا")?.toEnglish()?.toLowerCase()?.contains(other.replace("آ", "ا").toLowerCase().toEnglish())
        ?: false

/**
 * Each pass handles one digit value, replacing both its Persian and its Arabic-Indic form with the
 * ASCII digit; other characters are untouched.
 */
fun String.toEnglish(): String {
    var strEnglish = this
    for (i in 0..9) {
        val persianNumbers = "" + "۰۱۲۳۴۵۶۷۸۹"[i]
        val arabicNumbers = "" + "٠١٢٣٤٥٦٧٨٩"[i]
        val englishNumbers = "" + "0123456789"[i]
        strEnglish = strEnglish.replace(persianNumbers.toRegex(), englishNumbers)
        strEnglish = strEnglish.replace(arabicNumbers.toRegex(), englishNumbers)
    }
    return strEnglish
}

/**
 * Maps ASCII digits to Persian only; Arabic-Indic digits are left as they are.
 */
fun String.toPersianDigit(): String {
    var strPersian = this
    for (i in 0..9) {
        val persianNumbers = "" + "۰۱۲۳۴۵۶۷۸۹"[i]
        val englishNumbers = "" + "0123456789"[i]
        strPersian = strPersian.replace(englishNumbers.toRegex(), persianNumbers)
    }
    return strPersian
}

fun String.isCash(): Boolean = equalsIgnoreCase("cash")

fun String.isCredit(): Boolean = equalsIgnoreCase("credit")

/**
 * Needs word characters, optional dot-separated word groups, "@", and a domain with at least one
 * dot group. Hyphens and plus signs therefore fail.
 */
fun String.isEmail(): Boolean = this
    .matches(Regex("^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)\$"))

fun String.isNumeric(): Boolean = this.matches(Regex("^[0-9]+$"))

/**
 * The bold call on the SpannableString runs only when query occurs; otherwise the plain spannable
 * is returned.
 */
fun String.bold(query: String): SpannableString =
    SpannableString(this).run {
        if (this@bold.contains(query)) bold(query) else this
    }

/**
 * Follows the same rule as bold: color is applied only when query occurs in the text.
 */
fun String.color(query: String, color: Int): Spannable =
    SpannableString(this).run {
        if (this@color.contains(query)) color(query, color) else this
    }

/**
 * Matches runs of characters from the Unicode Combining Diacritical Marks block.
 */
val normalizeRegex = Regex("\\p{InCombiningDiacriticalMarks}+")

/**
 * A time counts as present only with exactly two colons, as in HH:mm:ss; "HH:mm" alone counts as
 * no time.
 */
private fun String.hasTimeSection(): Boolean = this.count { it == ':' } == 2

/**
 * A 13 or 14 prefix selects the Persian branch, which is parsed directly; other strings are parsed
 * as Gregorian and converted. The output is the two-digit day, a space and the month name, with no
 * year.
 */
fun String.toPersianDateStringWithMonthName(): String {
    val datePart = this.getDatePart()
    return if (this.startsWith("13") || this.startsWith("14")) {
        val (persianYear, persianMonth, persianDay) = datePart.getDateTripleFromDateString()
        "${"%02d ".format(persianDay)}${PersianCalendarConstants.persianMonthNames[persianMonth]}"
    } else {
        val (gregorianYear, gregorianMonth, gregorianDay) = datePart.getDateTripleFromDateString()
        // The month passed is zero-based, and the returned month indexes persianMonthNames
        // directly.
        val (persianYear, persianMonth, persianDay) = PersianCalendar().gregorianToPersian(
            gregorianYear,
            gregorianMonth,
            gregorianDay
        )
        "${"%02d ".format(persianDay)}${PersianCalendarConstants.persianMonthNames[persianMonth]}"
    }
}

/**
 * Like the previous formatter, but the year follows the month name, wrapped in single spaces, so
 * the result ends with a space.
 */
fun String.toPersianDateStringWithMonthNameAndYear(): String {
    val datePart = this.getDatePart()
    return if (this.startsWith("13") || this.startsWith("14")) {
        val (persianYear, persianMonth, persianDay) = datePart.getDateTripleFromDateString()
        "${"%02d ".format(persianDay)}${PersianCalendarConstants.persianMonthNames[persianMonth]}${" %02d ".format(
            persianYear
        )}"
    } else {
        val (gregorianYear, gregorianMonth, gregorianDay) = datePart.getDateTripleFromDateString()
        val (persianYear, persianMonth, persianDay) = PersianCalendar().gregorianToPersian(
            gregorianYear,
            gregorianMonth,
            gregorianDay
        )
        "${"%02d ".format(persianDay)}${PersianCalendarConstants.persianMonthNames[persianMonth]}${" %02d ".format(
            persianYear
        )}"
    }
}

/**
 * The weekday comes from datePart through toMillis, taken at midnight of that date. The day is
 * zero-padded and the year printed unpadded.
 */
fun String.toPersianDateStringWithMonthNameAndDayOfWeek(): String {
    val datePart = this.getDatePart()
    return if (this.startsWith("13") || this.startsWith("14")) {
        val (persianYear, persianMonth, persianDay) = datePart.getDateTripleFromDateString()
        "${datePart.dayOfWeek()}، ${"%02d".format(persianDay)} ${PersianCalendarConstants.persianMonthNames[persianMonth]} $persianYear"
    } else {
        val (gregorianYear, gregorianMonth, gregorianDay) = datePart.getDateTripleFromDateString()
        val (persianYear, persianMonth, persianDay) = PersianCalendar().gregorianToPersian(
            gregorianYear,
            gregorianMonth,
            gregorianDay
        )
        "${datePart.dayOfWeek()}، ${"%02d".format(persianDay)} ${PersianCalendarConstants.persianMonthNames[persianMonth]} $persianYear"
    }
}

/**
 * Each calendar branch first checks for a full HH:mm:ss time; without one, the output matches
 * toPersianDateStringWithMonthNameAndDayOfWeek.
 */
fun String.toPersianDateTimeStringWithMonthNameAndDayOfWeek(): String {
    val datePart = this.getDatePart()
    return if (this.startsWith("13") || this.startsWith("14")) {
        if (this.hasTimeSection()) {
            val (persianYear, persianMonth, persianDay) = datePart.getDateTripleFromDateString()
            val (hour, minute) = getTimePairFromString(this.getTimePart())
            val amPmString = getAmPmString(hour)
            // Converts to a 12-hour clock, so 15 becomes 3 and 12 stays 12. The label was already
            // chosen from the 24-hour value.
            val persianHour = if (hour != 12) hour % 12 else hour
            createPersianDateTimeStringWithMonthAndDayOfWeek(
                datePart,
                persianDay,
                persianMonth,
                persianYear,
                persianHour,
                minute,
                amPmString
            )
        } else {
            val (persianYear, persianMonth, persianDay) = datePart.getDateTripleFromDateString()
            "${datePart.dayOfWeek()}، ${"%02d".format(persianDay)} ${PersianCalendarConstants.persianMonthNames[persianMonth]} $persianYear"
        }
    } else {
        if (this.hasTimeSection()) {
            val (gregorianYear, gregorianMonth, gregorianDay) = datePart.getDateTripleFromDateString()
            // Gregorian input is converted before formatting, so the month name and year are
            // always Persian.
            val (persianYear, persianMonth, persianDay) = PersianCalendar().gregorianToPersian(
                gregorianYear,
                gregorianMonth,
                gregorianDay
            )
            val (hour, minute) = getTimePairFromString(this.getTimePart())
            val amPmString = getAmPmString(hour)
            val persianHour = if (hour != 12) hour % 12 else hour
            createPersianDateTimeStringWithMonthAndDayOfWeek(
                datePart,
                persianDay,
                persianMonth,
                persianYear,
                persianHour,
                minute,
                amPmString
            )
        } else {
            val (gregorianYear, gregorianMonth, gregorianDay) = datePart.getDateTripleFromDateString()
            val (persianYear, persianMonth, persianDay) = PersianCalendar().gregorianToPersian(
                gregorianYear,
                gregorianMonth,
                gregorianDay
            )
            "${datePart.dayOfWeek()}، ${"%02d".format(persianDay)} ${PersianCalendarConstants.persianMonthNames[persianMonth]} $persianYear"
        }
    }
}

/**
 * Joins the weekday, padded day, month name, year, a fixed word, the zero-padded hour:minute and
 * the label.
 */
private fun createPersianDateTimeStringWithMonthAndDayOfWeek(
    date: String,
    pDay: Int,
    pMonth: Int,
    pYear: Int,
    hour: Int,
    minute: Int,
    ampm: String
): String =
    "${date.dayOfWeek()}، ${"%02d".format(pDay)} ${PersianCalendarConstants.persianMonthNames[pMonth]} $pYear ساعت ${"%02d".format(
        hour
    )}:${"%02d".format(minute)} $ampm"

/**
 * Converts to millis first, then leaves naming the weekday to the Long extension.
 */
fun String.dayOfWeek(): String = this.toMillis().dayOfWeek()

/**
 * Keeps the text before "T" or a space, so both ISO and space-separated date-times yield the bare
 * date.
 */
private fun String.getDatePart() = this.substringBefore("T").substringBefore(" ")

/**
 * substringAfter returns the whole string when its delimiter is missing, so either separator
 * works. A trailing Z is dropped before parsing.
 */
private fun String.getTimePart() = this.substringAfter("T").substringAfter(" ").removeSuffix("Z")

/**
 * A leading 2 means Gregorian; anything else is converted from Persian first. Without a time
 * section, midnight is used.
 */
fun String.toMillis(): Long {
    return if (this.startsWith("2")) { //Utc string or gregorian date string
        if (this.hasTimeSection()) {
            val (gregorianYear, gregorianMonth, gregorianDay) = this.getDatePart().getDateTripleFromDateString()
            val (hour, minute) = getTimePairFromString(this.getTimePart())
            getMillisFromGregorianComponents(
                gregorianYear,
                gregorianMonth,
                gregorianDay,
                hour,
                minute
            )
        } else {
            val (gregorianYear, gregorianMonth, gregorianDay) = this.getDatePart().getDateTripleFromDateString()
            getMillisFromGregorianComponents(
                gregorianYear,
                gregorianMonth,
                gregorianDay,
                0,
                0
            )
        }
    } else { //Persian date string
        if (this.hasTimeSection()) {
            val (persianYear, persianMonth, persianDay) = this.getDatePart().getDateTripleFromDateString()
            val (gregorianYear, gregorianMonth, gregorianDay) = PersianCalendar().persianToGregorian(
                persianYear,
                persianMonth,
                persianDay
            )
            val (hour, minute) = getTimePairFromString(this.getTimePart())
            getMillisFromGregorianComponents(
                gregorianYear,
                gregorianMonth,
                gregorianDay,
                hour,
                minute
            )
        } else {
            val (persianYear, persianMonth, persianDay) = this.getDatePart().getDateTripleFromDateString()
            val (gregorianYear, gregorianMonth, gregorianDay) = PersianCalendar().persianToGregorian(
                persianYear,
                persianMonth,
                persianDay
            )
            getMillisFromGregorianComponents(
                gregorianYear,
                gregorianMonth,
                gregorianDay,
                0,
                0
            )
        }
    }
}

/**
 * Reads the first two colon-separated fields and ignores seconds. Text without a colon throws
 * IndexOutOfBoundsException, and non-numeric fields throw NumberFormatException.
 */
private fun getTimePairFromString(time: String): Pair<Int, Int> {
    val hour = time.split(":")[0].toInt()
    val minute = time.split(":")[1].toInt()
    return Pair(hour, minute)
}

// Month is returned zero-based
fun String.getDateTripleFromDateString(): Triple<Int, Int, Int> {
    // Slashes become dashes, so both separators parse; a month field of 05 yields 4.
    val date = this.replace("/", "-").replace("/", "-")
    val year = date.split("-")[0].toInt()
    val month = date.split("-")[1].toInt() - 1
    val day = date.split("-")[2].toInt()
    return Triple(year, month, day)
}

/**
 * Normalizes slashes, "T" and "Z" the same way, then reads year, zero-based month, day, hour and
 * minute. Seconds are dropped.
 */
fun String.getDateTimeQuintetFromDateTimeString(): Quintet<Int, Int, Int, Int, Int> {
    val dateTime = this.replace("/", "-").replace("T", " ").replace("Z", "")
    val datePart = dateTime.substringBefore(" ")
    val timePart = dateTime.substringAfter(" ")
    val year = datePart.split("-")[0].toInt()
    val month = datePart.split("-")[1].toInt() - 1
    val day = datePart.split("-")[2].toInt()
    val hour = timePart.split(":")[0].toInt()
    val minute = timePart.split(":")[1].toInt()
    return Quintet(year, month, day, hour, minute)
}

private fun getMillisFromGregorianComponents(
    gYear: Int,
    gMonth: Int,
    gDay: Int,
    hour: Int,
    minute: Int
): Long {
    // Starts from the current instant in the default time zone, then overwrites every field down
    // to milliseconds. The result therefore depends only on the inputs and the zone; MONTH is
    // zero-based, as Calendar expects.
    val calendar = Calendar.getInstance()
    calendar.set(Calendar.YEAR, gYear)
    calendar.set(Calendar.MONTH, gMonth)
    calendar.set(Calendar.DAY_OF_MONTH, gDay)
    calendar.set(Calendar.HOUR_OF_DAY, hour)
    calendar.set(Calendar.MINUTE, minute)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    return calendar.timeInMillis
}

/**
 * Hours below 12 get the first label; 12 and above get the second.
 */
private fun getAmPmString(hour: Int) = if (hour < 12) "قبل\u200cازظهر" else "بعد\u200cازظهر"
