/*
 * A Runnable that, when run, shows a fixed Persian toast through the application instance.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.extensions.toast

internal object SanaRepositoryInvalidBearerToast : Runnable {
    override fun run() {
        SanaApp.instance.toast("رمز عبور شما نامعتبر است!")
    }
}
