/*
 * Forwards dialog toasts to the dialog's context, defaulting to the short duration instead of
 * long.
 */
package com.ixridex.a4client.extensions

import android.app.Dialog
import android.widget.Toast

fun Dialog.toast(s: String?, length: Int = Toast.LENGTH_SHORT) =
    this.context.toast(s, length)

fun Dialog.toast(res: Int, length: Int = Toast.LENGTH_SHORT) =
    this.context.toast(res, length)
