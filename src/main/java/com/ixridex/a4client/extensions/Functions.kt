/*
 * Small helpers: null-safe list emptiness, blocks run only above or below an API level, and
 * dp-to-pixel conversion rounded up.
 */
package com.ixridex.a4client.extensions

import android.os.Build
import com.ixridex.a4client.SanaApp
import kotlin.math.ceil

public fun List<*>?.hasItem() = this != null && this.isNotEmpty()

public fun supportsMarshmallow(code: () -> Unit): Unit {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        code()
    }
}

public fun supportsLollipop(code: () -> Unit): Unit {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        code()
    }
}


public fun belowLollipop(code: () -> Unit): Unit {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        code()
    }
}

/**
 * Multiplies by SanaApp.density and rounds up: density 2.75 and value 10 give 27.5, which becomes
 * 28.
 */
fun dp(value: Int) = ceil(SanaApp.density * value).toInt()
fun dpF(value: Int) = ceil(SanaApp.density * value)

/** The same rounding up as dp(value), as a property: 5.dp */
val Int.dp: Int get() = dp(this)
