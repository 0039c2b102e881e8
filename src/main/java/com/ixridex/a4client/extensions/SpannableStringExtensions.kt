package com.ixridex.a4client.extensions

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

fun SpannableString.bold(target: String): SpannableString {
    spanWith(target) {
        what = StyleSpan(Typeface.BOLD)
        // Exclusive flags keep text typed at the edges of a match from taking the span.
        flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    }
    return this
}


fun Spannable.color(target: String, color: Int): Spannable {
    // Only the first occurrence is colored. The target must be present, since indexOf returns -1
    // otherwise.
    val start = indexOf(target)
    val end = start + target.length
    setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    return this
}

// Applies the configured span to every occurrence of target
fun SpannableString.spanWith(target: String, apply: SpannableBuilder.() -> Unit) {
    var start = indexOf(target)
    while (start >= 0) {
        // A span object marks one range only, so each occurrence gets its own.
        val spannableBuilder = SpannableBuilder().apply(apply)
        val end = start + target.length
        setSpan(spannableBuilder.what, start, end, spannableBuilder.flags)
        // The search resumes one character after the last start, so overlapping matches are found
        // too.
        start = indexOf(target, start + 1)
    }
}
