/*
 * Turns integers into display text: US comma grouping, a fixed word for each value 1 through 10,
 * and grouped amounts with a trailing label.
 */
package com.ixridex.a4client.extensions

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale

fun Int.sep(): String {
    val formatter = NumberFormat.getInstance(Locale.US) as DecimalFormat
    formatter.applyPattern("#,###")
    // For example, 1234567 becomes 1,234,567, and the US locale keeps commas as the group
    // separator.
    return String.format("%s", formatter.format(this.toLong()))
}

fun Int.digitToWord(): String {
    return when (this) {
        1 -> "یک"
        2 -> "دو"
        3 -> "سه"
        4 -> "چهار"
        5 -> "پنج"
        6 -> "شش"
        7 -> "هفت"
        8 -> "هشت"
        9 -> "نه"
        10 -> "ده"
        else -> this.toString()
    }
}

fun Int.sepTooman(): String = String.format("%s تومان ", this.sep())
