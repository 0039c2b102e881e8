package dimen

import com.ixridex.a4client.extensions.dp

/** dp to pixels. */
fun dpToPx(value: Int): Int = dp(value)
