/*
 * Forwards page console messages to the listener given at construction. A true return marks the
 * message as handled; otherwise WebView's default handling runs.
 */
package sdk.main.core.inappmessaging.display.mraid

import android.webkit.ConsoleMessage

class WebChromeClient constructor(private val mraidListener: MraidListener?) : android.webkit.WebChromeClient() {
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        if (mraidListener != null) {
            val isConsumed: Boolean = mraidListener.onJSConsole(consoleMessage)
            if (isConsumed) return true
        }
        return super.onConsoleMessage(consoleMessage)
    }
}
