/*
 * Defers one of three actions as a Runnable, chosen by mode from an untyped target and argument:
 * cancelling a sticky push notification, handing the argument on through the target, or posting a
 * string to a JavaScript channel over a Flutter pigeon message channel.
 */
package sdk.main.core

import B3.F_2
import D8.j
import J.a_2
import android.app.NotificationManager
import K3.i_2
import h9.l_2
import i9.f_2
import sdk.main.core.pushmessaging.PushMessage
import u7.h_2
import y9.c_2
import y9.r_2

class DeferredCall(
    val target: Any?,
    val argument: Any?,
    val mode: Int
): Runnable {
    // mode selects which deferred action to run with target and argument
    override fun run() {
        // Every mode other than 0 and 1 takes the channel branch, and target and argument must
        // have the types that mode casts to, or run throws ClassCastException.
        when(mode) {
            0 -> PushHandler.cancelStickyNotification(target as NotificationManager, argument as PushMessage)
            1 -> (target as j).b.a(argument)
            else -> {
                val channel = target as r_2
                val message = argument as String
                val api = channel.b
                val callback = a_2(29)
                val registrar = api.a
                // The message is sent only when this check passes.
                if (!(registrar.f as c_2).c(channel)) {
                    l_2.w(
                        "missing-instance-error",
                        "Callback to `JavaScriptChannel.postMessage` failed because native instance was not in the instance manager.",
                        ""
                    )
                } else {
                    val messenger = registrar.e as f_2
                    val codec = registrar.o()
                    i_2(messenger, "dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage", codec, null, 10)
                        .q(F_2.D(channel, message), h_2(callback, 16))
                }
            }
        }
    }
}
