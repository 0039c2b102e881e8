/*
 * Fragment wrappers over the Context helpers that read the attached context; when it is detached,
 * the network and tablet checks give false and toasts are skipped, and toasts default to short
 * duration.
 */
package com.ixridex.a4client.extensions

import android.widget.Toast
import androidx.fragment.app.Fragment

fun Fragment.isNetworkAvailable() = this.context.isNetAvailable()

val Fragment.isSmallTablet: Boolean
    get() = this.context?.isSmallTablet == true


val Fragment.isLargeTablet: Boolean
    get() = this.context?.isLargeTablet == true


fun Fragment.toast(s: String?, length: Int = Toast.LENGTH_SHORT) {
    this.context?.toast(s, length)
}

fun Fragment.toast(res: Int, length: Int = Toast.LENGTH_SHORT) {
    val context = this.context
    if (context != null) {
        context.toast(this.context?.getString(res), length)
    }
}
