package com.ixridex.a4client.ui.common.widget.inputs

/**
 * The input kinds of [SanaInput2] (its `inputKind`), as the views that check an input's value
 * compare them.
 */
object InputConstants {
    const val MOBILE = 1
    const val PHONE = 2
    const val EMAIL = 5
    const val INTERNET_PASSWORD = 6
}
