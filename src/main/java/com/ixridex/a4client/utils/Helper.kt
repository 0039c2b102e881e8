package com.ixridex.a4client.utils

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Typeface
import com.ixridex.a4client.SanaApp
import kotlin.math.ceil

/**
 * A blocking progress dialog shown while a request runs.
 */
object Helper {
    @JvmStatic
    fun showProgressDialog(context: Context?, messageRes: Int): ProgressDialog? =
        if (context == null) null else ProgressDialog(context).apply {
            setMessage(context.getString(messageRes))
            isIndeterminate = true
            setCancelable(false)
            show()
        }

    @JvmStatic
    fun hideProgressDialog(dialog: ProgressDialog) {
        if (dialog.isShowing) dialog.dismiss()
    }

    /** Pixels for a size in dp, rounded up like extensions.dp. */
    @JvmStatic
    fun convertDpToPixel(dp: Float): Int = ceil(SanaApp.density * dp).toInt()

    @JvmStatic
    fun getTypefaceRegular(context: Context?): Typeface = FontSingleton.regular

    /** The app ships no medium weight; bold stands for it. */
    @JvmStatic
    fun getTypefaceMedium(context: Context?): Typeface = FontSingleton.bold
}
