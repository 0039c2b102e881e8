package utils

import android.text.SpannableString
import com.ixridex.a4client.extensions.bold
import com.ixridex.a4client.extensions.getDateTimeQuintetFromDateTimeString
import com.ixridex.a4client.extensions.highlightTextPart
import com.ixridex.a4client.extensions.toMillis
import com.ixridex.a4client.models.Quintet

/**
 * Text and date helpers of the views, over the app's String extensions.
 */
object DateUtils {
    /** Colours every match of the query in the text. */
    @JvmStatic
    fun highlight(text: String, query: String, color: Int): SpannableString =
        text.highlightTextPart(query, color)

    /** The text with the given part in bold. */
    @JvmStatic
    fun spanBold(text: String, boldPart: String): SpannableString = text.bold(boldPart)

    @JvmStatic
    fun format(text: String, boldPart: String): SpannableString = spanBold(text, boldPart)

    /** Milliseconds of a Gregorian or Persian date(-time) string. */
    @JvmStatic
    fun parseMillis(date: String): Long = date.toMillis()

    /** Year, zero-based month, day, hour and minute of a date-time string. */
    @JvmStatic
    fun parseDateParts(dateTime: String): Quintet<Int, Int, Int, Int, Int> =
        dateTime.getDateTimeQuintetFromDateTimeString()
}
