package com.ixridex.a4client.utils

import android.app.ProgressDialog
import android.content.Context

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
}
