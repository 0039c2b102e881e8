/*
 * Builds `javascript:` URL strings that a WebView can run to call functions on `window`,
 * `window.mraid` or `window.mraid.util` in an MRAID container. Text arguments pass through
 * `jsString`, so they reach JavaScript as quoted, escaped string literals. Numbers, enum labels
 * and JSON are spliced in directly. Each `get…` command calls a window function once, then sets it
 * to undefined, so running it a second time would fail in JavaScript.
 */
package sdk.main.core.inappmessaging.display.mraid

import com.google.gson.Gson
import sdk.main.core.inappmessaging.display.Configuration
import sdk.main.core.inappmessaging.model.message.IAMMessage

/**
 * Provides methods to pass native commands to MRAID container
 */
object MraidCommands {
    const val REGEX_SPLIT_BACK_SPLASH = "\\?"
    const val UTF_8 = "UTF-8"
    const val MRAID_SCHEME = "mraid://"
    const val CLOSE = "close"
    const val URI = "uri"
    const val URL = "url"
    const val ORIENTATION = "orientation"
    const val APP_KEY = "appKey"
    const val USER_ID = "userId"
    const val AUTH_KEY = "authKey"
    const val DEVICE_ID = "deviceId"
    const val OPEN = "open"
    const val UNLOAD = "unload"
    const val HTTP = "http"
    const val CREATE_CALENDAR_EVENT = "createCalendarEvent"
    const val PLAY_VIDEO = "playVideo"
    const val STORE_PICTURE = "storePicture"
    const val TEXT_HTML = "text/html"
    const val VIDEO_MP4 = "video/mp4"
    const val SET_CONFIGURATION = "setConfiguration"
    const val SET_ORIENTATION_PROPERTIES = "setOrientationProperties"
    const val INLINE_VIDEO = "inlineVideo"
    const val ENABLE = "enable"
    const val RECORD_INTERNAL_EVENT = "recordNativeEvent"
    const val RECORD_NATIVE_CLICK_EVENT = "recordNativeClickEvent"
    const val MRAID_MINIFIED_FILE_NAME = "mraid.min.js"
    const val TEXT_JS = "text/javascript"
    const val JS = "javascript:"
    private const val JS_INJECT_WINDOW_COMMAND = JS + "window."
    private const val JS_INJECT_MRAID_COMMAND = JS_INJECT_WINDOW_COMMAND + "mraid."
    private const val JS_INJECT_MRAID_UTIL_COMMAND = JS_INJECT_MRAID_COMMAND + "util."
    private const val UNDEFINED = "undefined"
    const val COPY_TO_CLIPBOARD = "copyToClipboard"
    const val DEEPLINK = "deeplink"

    /**
     * Gson writes a String as a double-quoted JSON string with quotes, backslashes and, by
     * default, HTML-sensitive characters escaped. For example, a"b becomes "a\"b", which is a
     * valid JavaScript string literal.
     */
    private fun jsString(value: String): String = Gson().toJson(value)

    /**
     * Clearing `window.getAuthKey` right after the call removes the function, so the key is
     * delivered only by the first run of this command.
     */
    fun getAuthKey(authKey: String) =
        "${JS_INJECT_WINDOW_COMMAND}getAuthKey(${jsString(authKey)}); window.getAuthKey = undefined;"

    /**
     * A null id sends the JavaScript literal undefined, not the text "null". Both branches clear
     * `window.getDeviceId` after calling it.
     */
    fun getDeviceId(deviceId: String?): String {
        val methodResponse = if (deviceId != null)
            "getDeviceId(${jsString(deviceId)}); window.getDeviceId = undefined;"
        else "getDeviceId($UNDEFINED); window.getDeviceId = undefined;"

        return "$JS_INJECT_WINDOW_COMMAND$methodResponse"
    }

    fun getAppKey(appKey: String) =
        "${JS_INJECT_WINDOW_COMMAND}getAppKey(${jsString(appKey)}); window.getAppKey = undefined;"

    /**
     * Uses the same null-to-undefined rule and one-shot clearing as `getDeviceId`.
     */
    fun getUserId(userId: String?): String {
        val methodResponse = if (userId != null)
            "getUserId(${jsString(userId)}); window.getUserId = undefined;"
        else "getUserId($UNDEFINED); window.getUserId = undefined;"

        return "$JS_INJECT_WINDOW_COMMAND$methodResponse"
    }

    fun pageFinished() = "${JS_INJECT_MRAID_UTIL_COMMAND}pageFinished()"

    fun close() = "${JS_INJECT_MRAID_COMMAND}close()"

    /**
     * The volume is inserted without escaping, so it must already be a JavaScript expression such
     * as 0.5.
     */
    fun audioVolumeChangeEvent(volume: String) =
        "${JS_INJECT_MRAID_UTIL_COMMAND}audioVolumeChangeEvent($volume)"

    /**
     * Like the volume, `exposureVal` is spliced in raw and must be valid JavaScript.
     */
    fun exposureChangeEvent(exposureVal: String) =
        "${JS_INJECT_MRAID_UTIL_COMMAND}exposureChangeEvent($exposureVal)"

    /**
     * Kotlin prints Float values with a decimal point, e.g. 360.0. The metrics become a JSON
     * object such as {"density":2.0,"widthPixels":720,"heightPixels":1280}.
     */
    fun setScreenSize(width: Float, height: Float, displayMetrics: MraidDisplayMetrics): String {
        return "${JS_INJECT_MRAID_UTIL_COMMAND}setScreenSize($width, $height, ${
            displayMetrics.toJSON()
        })"
    }

    fun setMaxSize(width: Float, height: Float): String {
        return "${JS_INJECT_MRAID_UTIL_COMMAND}setMaxSize($width, $height)"
    }

    fun setCurrentAppOrientation(orientation: Orientation): String {
        // The label is placed inside single quotes without escaping.
        return "${JS_INJECT_MRAID_UTIL_COMMAND}setCurrentAppOrientation('${orientation.label}')"
    }

    fun setPlacementType(placementType: String): String {
        return "${JS_INJECT_MRAID_UTIL_COMMAND}setPlacementType(${jsString(placementType)})"
    }

    fun setConfiguration(configuration: Configuration): String {
        // The configuration is sent as its `toString()` text wrapped in a string literal, so the
        // script receives a string, not an object.
        return "${JS_INJECT_MRAID_UTIL_COMMAND}setConfiguration(${jsString(configuration.toString())})"
    }

    fun sizeChangeEvent(configuration: Configuration): String {
        return "${JS_INJECT_MRAID_UTIL_COMMAND}sizeChangeEvent(${jsString(configuration.toString())})"
    }

    fun readyEvent(): String {
        return "${JS_INJECT_MRAID_UTIL_COMMAND}readyEvent()"
    }

    fun stateChangeEvent(event: MraidState): String {
        return "${JS_INJECT_MRAID_UTIL_COMMAND}stateChangeEvent('${event.label}')"
    }

    /**
     * The Boolean renders as the bare literal true or false.
     */
    fun setSupports(feature: String, enabled: Boolean): String {
        return "${JS_INJECT_MRAID_UTIL_COMMAND}setSupports(${jsString(feature)},$enabled)"
    }

    fun setMessage(message: IAMMessage): String {
        return "${JS_INJECT_MRAID_UTIL_COMMAND}setMessage(${jsString(message.toString())})"
    }

    internal fun setEnvironment(env: MraidEnvironment): String {
        // This is an assignment, not a call: `env.toJSON()` is embedded unquoted, so `MRAID_ENV`
        // becomes an object literal.
        return "${JS_INJECT_WINDOW_COMMAND}MRAID_ENV = ${env.toJSON()}"
    }
}
