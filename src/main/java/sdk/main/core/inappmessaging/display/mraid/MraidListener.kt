/*
 * Callbacks through which the MRAID display reports console output, configuration changes, HTML
 * loading and errors, clicks, closing, unloading, setup completion and JavaScript to inject.
 */
package sdk.main.core.inappmessaging.display.mraid

import android.webkit.ConsoleMessage
import sdk.main.core.inappmessaging.display.Configuration

internal interface MraidListener {
    fun onJSConsole(message: ConsoleMessage): Boolean
    fun onConfigurationUpdated(configuration: Configuration)
    fun onStartLoadingHtml()
    fun onHtmlLoaded()
    fun onHtmlError(errorCode:Int? = null, error: String)
    fun onUnload(forced:Boolean)
    fun onInitFinished()
    fun onClicked(url:String)
    fun onClose()
    fun onInjectJavaScript(js: String)
}
