/*
 * Exposes release facts: a production flag computed from flavor names, a fixed version name and
 * code, and a label that joins a string resource with the version name.
 */
package com.ixridex.a4client.utils

import android.content.Context
import android.text.TextUtils

import com.ixridex.a4client.R
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.enums.Flavors

import java.util.Locale

object ReleaseUtil {
    /**
     * True when any listed Flavors value's name equals "direct", or when "direct" itself contains
     * "production".
     */
    val isProduction: Boolean
        get() = (TextUtils.equals("direct", Flavors.production.toString())
                || TextUtils.equals("direct", Flavors.cafebazaar.toString())
                || TextUtils.equals("direct", Flavors.direct.toString())
                || TextUtils.equals("direct", Flavors.myket.toString())
                || TextUtils.equals("direct", Flavors.play.toString())
                || "direct".lowercase(Locale.ENGLISH).contains("production"))

    val versionNameWithAchareh: String
        get() {
            val context = context
            return (context.getString(R.string.achareh_version)
                    + " " + versionName)
        }

    /**
     * Keeps the part before any "-"; with no "-", as here, the whole string is kept.
     */
    val versionName: String = "3.8.0".substringBefore("-")

    const val versionCode: Int = 76

    private val context: Context
        get() = SanaApp.getInstance()
}
