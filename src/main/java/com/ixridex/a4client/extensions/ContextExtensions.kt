/*
 * Null-tolerant Context helpers that open dialer and Telegram intents, check installed packages
 * and connectivity, read screen size and screen type, and show custom vertically centered toasts.
 * Most take a nullable receiver and do nothing, or return a default, when it is null. The string
 * toast is the shared path: the resource overload resolves its text and hands off to it, while the
 * gift toast repeats its Activity lifecycle guard with another layout.
 */
package com.ixridex.a4client.extensions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.ixridex.a4client.R

/**
 * Returns early on a null number or context and when no activity can handle ACTION_DIAL, so
 * startActivity only runs for a resolved intent; for example "12345" becomes tel:12345.
 */
fun Context?.dial(contactNumber: String?) {
    val n = contactNumber ?: return
    val number = "tel:$n"

    val intent = Intent(Intent.ACTION_DIAL)
    intent.data = Uri.parse(number)

    intent.resolveActivity(this?.packageManager ?: return) ?: return

    this?.startActivity(intent)
}

// Returns true when there is no context to ask the package manager.
fun Context?.isAppAvailable(appName: String): Boolean {
    return try {
        this?.packageManager?.getPackageInfo(appName, PackageManager.GET_ACTIVITIES)
        true
    } catch (ex: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * Opens the link in the Telegram package only when the context exists and that package is
 * installed; otherwise it shows a toast, which does nothing on a null context, and any thrown
 * exception is just printed.
 */
fun Context?.contactOnTelegram() {
    try {
        val url = "http://telegram.me/example_channel"
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(url)
        if (this != null && isAppAvailable("org.telegram.messenger")) {
            intent.setPackage("org.telegram.messenger")
            this.startActivity(intent)
        } else {
            this.toast("تلگرام در دستگاه شما نصب نمی‌باشد")
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Yields 0 instead of a color when the context is null.
 */
fun Context?.getColorEx(color: Int) = this?.let { ContextCompat.getColor(it, color) } ?: 0

/**
 * A null context or no active network gives false; true needs the network both available and
 * connected.
 */
fun Context?.isNetAvailable(): Boolean {
    val connectivityManager = this?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    val activeNetwork: NetworkInfo? = connectivityManager?.activeNetworkInfo
    return activeNetwork?.isAvailable == true && activeNetwork?.isConnected == true
}

/**
 * Compares the screen_type string resource exactly with large-tablet; isSmallTablet does the same
 * with small-tablet.
 */
val Context.isLargeTablet: Boolean
    get() = TextUtils.equals(this.resources.getString(R.string.screen_type), "large-tablet")


val Context.isSmallTablet: Boolean
    get() = TextUtils.equals(this.resources.getString(R.string.screen_type), "small-tablet")


/**
 * Skips finishing or destroyed activities, null or blank text and a null context, then shows the
 * text in the custom_toast layout, centered vertically, for the given duration.
 */
fun Context?.toast(s: String?, length: Int = Toast.LENGTH_LONG) {
    if (this is Activity) {
        if (isFinishing ||
                isDestroyed) return
    }
    if (s.isNullOrBlank()) return
    val inflater = LayoutInflater.from(this ?: return)
    val layout = inflater.inflate(R.layout.custom_toast, null)

    val text = layout.findViewById<View>(R.id.text) as TextView
    text.text = s

    val t = Toast(this)
    t.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
    t.duration = length
    t.view = layout
    t.show()
}

/**
 * A null context yields null text, which the string overload then drops.
 */
fun Context?.toast(res: Int, length: Int = Toast.LENGTH_LONG) {
    val text = this?.getString(res)
    toast(text, length)
}

/**
 * Same lifecycle and null-context guards and placement as the string toast, with no text check;
 * shows the amount formatted by sep() in the gift layout.
 */
fun Context?.toastGift(amount: Int, length: Int = Toast.LENGTH_LONG) {
    if (this is Activity) {
        if (isFinishing ||
            isDestroyed) return
    }
    val inflater = LayoutInflater.from(this ?: return)
    val layout = inflater.inflate(R.layout.custom_toast_gift_apply_response, null)

    val text = layout.findViewById<View>(R.id.amountTv) as TextView
    text.text = amount.sep()

    val t = Toast(this)
    t.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
    t.duration = length
    t.view = layout
    t.show()
}

/**
 * Sizes in pixels, from the current resources' display metrics.
 */
val Context.displayWidth: Int get() = this.resources.displayMetrics.widthPixels

val Context.displayHeight: Int get() = this.resources.displayMetrics.heightPixels

val Context.displayMetricks: DisplayMetrics get() = this.resources.displayMetrics

val Context.inflater: LayoutInflater get() = LayoutInflater.from(this)
