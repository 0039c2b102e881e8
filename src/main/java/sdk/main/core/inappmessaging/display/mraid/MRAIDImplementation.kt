package sdk.main.core.inappmessaging.display.mraid

import android.Manifest
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.media.AudioManager
import android.media.MediaRouter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.util.Base64
import android.view.WindowInsets
import ir.beltetra.android.sdk.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.Locale
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject
import sdk.main.core.ClipboardManager
import sdk.main.core.CoreProxy
import sdk.main.core.inappmessaging.display.Configuration
import sdk.main.core.inappmessaging.display.Dimension
import sdk.main.core.inappmessaging.display.UnitType
import sdk.main.core.inappmessaging.display.ViewportMetrics
import sdk.main.core.inappmessaging.display.internal.Logging.logd
import sdk.main.core.inappmessaging.display.internal.Logging.loge
import sdk.main.core.inappmessaging.display.mraid.utils.Hex
import sdk.main.core.inappmessaging.display.mraid.utils.ViewUtil
import sdk.main.core.inappmessaging.display.mraid.utils.W3CEvent

/**
 * One instance serves one ViewportWebView. It reads and changes that view's configuration,
 * listener, context and activity, and every reply to the page goes through the view's
 * injectJavaScript.
 */
class MRAIDImplementation(private val owner: ViewportWebView) {
    /**
     * mediaRouter and callback are set together by startAudioVolumeListener and cleared together
     * by stopAudioVolumeListener, so a non-null mediaRouter means the listener is registered.
     */
    private var mediaRouter: MediaRouter? = null
    private var callback: MediaRouter.Callback? = null
    /**
     * Becomes true once the ready event has been injected; it gates the one-time setup and the
     * exposure and audio events.
     */
    private var readyFired = false
    private var expanded = false
    private var resized = false
    private var supportsPictureAPI = false
    private var supportsCalendar = false
    /**
     * Formatted exposure JSON last passed to onExposureChange; it starts empty, so the first
     * formatted value always counts as a change.
     */
    private var exposureVal = ""
    /**
     * Starts as Unspecified, so the first checkOrientationChange that reads any other orientation
     * sends a full update.
     */
    private var lastRotation = Orientation.Unspecified

    fun dispatchMraidCall(url: String) {
        logd("MRAID-CALL", url)

        // The whole string is decoded before splitting, so an encoded '?' becomes a split point.
        // decode catches only UnsupportedEncodingException, so an IllegalArgumentException from a
        // malformed escape reaches the caller.
        val decoded =
            decode(Pattern.compile("mraid://").matcher(url).replaceFirst(""))

        // The limit of 2 keeps any later '?' inside the parameters. dropLastWhile removes the
        // empty tail of "close?", so tokens holds only the command and parameters stays null.
        val tokens =
            decoded.split("\\?".toRegex(), 2).dropLastWhile { it.isEmpty() }
                .toTypedArray()
        val command = tokens[0]
        var parameters: String? = null
        var jsonParams: JSONObject? = null
        if (tokens.size > 1) {
            // When the text is not valid JSON, jsonParams stays null, but the raw parameters
            // string still goes to setConfiguration, resize and createCalendarEvent, which parse
            // it themselves.
            parameters = tokens[1].replaceFirst("json=".toRegex(), "")
            try {
                jsonParams = JSONObject(parameters)
            } catch (e: JSONException) {
                loge("Exception parsing parameters: " + e.message)
            }
        }
        when {
            command == "authKey" -> authKeyJsCallback()
            command == "appKey" -> appKeyJsCallback()
            command == "deviceId" -> deviceIdJsCallback()
            command == "userId" -> userIdJsCallback()
            command == "copyToClipboard" -> copyToClipboard(jsonParams)
            command == "recordNativeEvent" -> recordInternalEvent(jsonParams)
            command == "recordNativeClickEvent" -> recordClick(jsonParams)
            command == "deeplink" -> deeplink(jsonParams)
            command == "setConfiguration" -> setConfiguration(parameters)
            // The expand and resize commands are matched against the MraidState labels rather than
            // literal strings.
            command == MraidState.Expanded.label -> expand()
            command == "setOrientationProperties" -> setOrientationProperties(jsonParams)
            command == "close" -> close()
            command == "unload" -> unload(jsonParams)
            command == MraidState.Resized.label -> resize(parameters)
            supportsCalendar && command == "createCalendarEvent" -> createCalendarEvent(parameters)
            command == "playVideo" -> playVideo(jsonParams)
            supportsPictureAPI && command == "storePicture" -> storePicture(jsonParams)
            command == "open" -> open(jsonParams)
            command == "audioVolumeChange" -> startAudioVolumeListener()
            command == "enable" -> owner.fireMRAIDEnabled()
            else -> logd(
                owner.context.resources.getString(
                    R.string.unsupported_mraid,
                    command
                )
            )
        }
    }

    /**
     * Runs its body only once per instance. The placement type, support flags, screen size, max
     * size, orientation and position are sent first, then the state change, and the ready event
     * comes last so the page already has every value when it sees ready.
     */
    fun webViewFinishedLoading(view: ViewportWebView, state: MraidState) {
        if (!readyFired) {
            view.injectJavaScript(
                MraidCommands.setPlacementType(
                    DEFAULT_PLACEMENT_TYPE
                )
            )
            setSupportsValues(view)
            setScreenSize()
            setMaxSize()
            setCurrentAppOrientation()
            owner.checkPosition()
            view.injectJavaScript(MraidCommands.stateChangeEvent(state))
            view.injectJavaScript(MraidCommands.readyEvent())
            // Set after the ready event is injected, so exposure and audio events from this point
            // on are forwarded to the page.
            readyFired = true
        }
    }

    /*
     * Notifies the JS of a size change when the given configuration
     * differs from the current one.
     */
    fun setCurrentPosition(configuration: Configuration) {
        // Only a differing configuration produces a size change event, and the given configuration
        // is only reported, not stored on the owner.
        if (!owner.currentConfiguration.isEqual(configuration)) {
            owner.injectJavaScript(MraidCommands.sizeChangeEvent(configuration))
        }
    }

    /**
     * A missing "url" becomes an empty string from optString and is still passed on. With no
     * listener set, nothing happens.
     */
    private fun recordClick(json: JSONObject?) {
        if (json != null) {
            val clickUrl = json.optString("url")
            owner.mraidListener?.onClicked(clickUrl)
        }
    }

    /**
     * Example: {"key":"k","attributes":{"a":"1","b":""}} records event k with {a="1"}, because
     * blank values are dropped. If every attribute is blank, the event is recorded without
     * attributes, and a blank key records nothing.
     */
    private fun recordInternalEvent(json: JSONObject?) {
        if (json == null) {
            return
        }

        val key = json.optString("key")
        val attributesJson = json.optJSONObject("attributes")
        val attributes: MutableMap<String, Any> = HashMap()
        if (attributesJson != null) {
            val keys = attributesJson.keys()
            while (keys.hasNext()) {
                val attributeKey = keys.next()
                // optString turns numbers and booleans into text, so 5 is stored as "5" and every
                // value in the map is a String.
                val value = attributesJson.optString(attributeKey)
                if (!value.isNullOrBlank()) {
                    attributes[attributeKey] = value
                }
            }
        }
        if (!key.isNullOrBlank()) {
            if (attributes.isNotEmpty()) {
                CoreProxy.recordEvent(key, attributes)
                return
            }
            CoreProxy.recordEvent(key)
        }
    }

    /**
     * Copies the current configuration and replaces only the viewport with 100% by 100%, keeping
     * every other field.
     */
    private fun expand() {
        owner.configuration = owner.currentConfiguration.copy(
                viewportMetrics = ViewportMetrics(width = Dimension(100f, UnitType.PERCENT), height = Dimension(100f, UnitType.PERCENT))
        )
        expanded = true
    }

    private fun setOrientationProperties(json: JSONObject?) {
        if (json == null) {
            return
        }

        // A missing "orientation" key reaches fromString as an empty string.
        val orientationResult = Orientation.fromString(json.optString("orientation"))
        owner.orientationProperties = orientationResult
    }

    /**
     * Returns the size of the screen in device pixels.
     *
     * @return the size of the screen
     */
    private fun getScreenSize(): FloatArray {
        // Index 0 is treated as the width and index 1 as the height, and the !! operators throw if
        // either Dimension has no value.
        val screenSize = ViewUtil.getScreenSizeAsPixels(owner.activity)
        return floatArrayOf(screenSize[0].value!!, screenSize[1].value!!)
    }

    /**
     * Parses the whole parameter text, with any leading "json=" already stripped. Text that fails
     * to parse leaves both the configuration and the resized flag unchanged.
     */
    private fun resize(parameters: String?) {
        if (parameters != null) {
            val configuration = Configuration.fromString(parameters)
            if (configuration != null) {
                owner.configuration = configuration
                resized = true
            }
        }
    }

    /**
     * Works like resize but rejects blank text first and does not set the resized flag.
     */
    private fun setConfiguration(parameters: String?) {
        if (!parameters.isNullOrBlank()) {
            val configuration = Configuration.fromString(parameters)
            if (configuration != null) {
                owner.configuration = configuration
            }
        }
    }

    /**
     * This and the next three handlers answer a query by injecting a JavaScript callback that
     * carries the value from CoreProxy, so the page receives the value through that callback.
     */
    private fun userIdJsCallback() {
        owner.injectJavaScript(MraidCommands.getUserId(CoreProxy.getUserId()))
    }

    private fun deviceIdJsCallback() {
        owner.injectJavaScript(MraidCommands.getDeviceId(CoreProxy.getDeviceId()))
    }

    private fun authKeyJsCallback() {
        owner.injectJavaScript(MraidCommands.getAuthKey(CoreProxy.getAuthKey()))
    }

    private fun appKeyJsCallback() {
        owner.injectJavaScript(MraidCommands.getAppKey(CoreProxy.getAppKey()))
    }

    /**
     * Checks whether the orientation of the activity has changed and, if so,
     * sends the new orientation, max size and screen size to the JS.
     */
    fun checkOrientationChange() {
        // First, check to see if the orientation has changed.  If it has, then
        // then do a rotation
        val result: Orientation = Orientation.fromAndroidActivity(owner.activity)
        // Acts only when the orientation differs from the last one seen, then sends the
        // orientation, max size and screen size in that order.
        if (lastRotation != result) {
            lastRotation = result
            setCurrentAppOrientation(result)
            setMaxSize()
            setScreenSize()
        }
    }

    /**
     * Sends the current app orientation to the JS
     */
    private fun setCurrentAppOrientation(
            orientation: Orientation = Orientation.fromAndroidActivity(owner.activity)
    ) {
        // The default argument is read from the activity each time the function is called without
        // one.
        owner.injectJavaScript(MraidCommands.setCurrentAppOrientation(orientation))
    }

    /**
     * Example: a 1080x2400 screen with a 63 px top inset and a 126 px bottom inset gives a max
     * size of 1080 by 2211.
     */
    private fun setMaxSize() {
        // the max size is the full size of the screen minus the system bar insets
        val screenSize = getScreenSize()
        val insetTop: Int
        val insetBottom: Int
        val insetLeft:Int
        val insetRight:Int
        // currentWindowMetrics and WindowInsets.Type exist only from API 30. Older versions read
        // the web view's root insets, which count as 0 while that view has none.
        if (Build.VERSION.SDK_INT >= 30) {
            val windowMetrics =  owner.activity.windowManager.currentWindowMetrics
            val inset = windowMetrics.windowInsets.getInsets(WindowInsets.Type.systemBars())
            insetTop = inset.top
            insetBottom = inset.bottom
            insetLeft = inset.left
            insetRight = inset.right
        } else {
            insetTop = owner.rootWindowInsets?.systemWindowInsetTop ?: 0
            insetBottom = owner.rootWindowInsets?.systemWindowInsetBottom ?: 0
            insetLeft = owner.rootWindowInsets?.systemWindowInsetLeft ?: 0
            insetRight = owner.rootWindowInsets?.systemWindowInsetRight ?: 0
        }
        val horizontalInset = insetLeft + insetRight
        val verticalInset = insetTop + insetBottom
        owner.injectJavaScript(
                MraidCommands.setMaxSize(screenSize[0] - horizontalInset , screenSize[1] - verticalInset)
        )
    }

    /**
     * storePicture is announced, and its command enabled, only when WRITE_EXTERNAL_STORAGE is
     * granted; otherwise no storePicture flag is sent. inlineVideo is always reported as false.
     */
    private fun setSupportsValues(view: ViewportWebView) {
        if (PackageManager.PERMISSION_GRANTED ==
                owner.context.packageManager.checkPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        owner.context.packageName
                )
        ) {
            setSupports(view, "storePicture", true)
            supportsPictureAPI = true
        }

        // Calendar support is not enabled
        setSupports(view, "inlineVideo", false)
    }

    /**
     * Registers only while no router is held, so repeated audioVolumeChange commands neither
     * register twice nor resend the volume. After registering, it fires the current volume once so
     * the page has a starting value.
     */
    private fun startAudioVolumeListener() {
        if (mediaRouter == null) {
            mediaRouter = owner.context.getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter

            // A route that is selected or changed, or a volume change, makes the callback
            // recompute the music stream volume, whichever route triggered it. The other route
            // events are only logged.
            callback = object : MediaRouter.Callback() {
                override fun onRouteSelected(
                        router: MediaRouter, type: Int,
                        info: MediaRouter.RouteInfo,
                ) {
                    logd("onRouteSelected " + info.name)
                    fireAudioVolumeChangeEvent(getAudioVolumePercentage())
                }

                override fun onRouteUnselected(
                        router: MediaRouter, type: Int,
                        info: MediaRouter.RouteInfo,
                ) {
                    logd("onRouteUnselected " + info.name)
                }

                override fun onRouteAdded(
                        router: MediaRouter,
                        info: MediaRouter.RouteInfo,
                ) {
                    logd("onRouteAdded " + info.name)
                }

                override fun onRouteRemoved(
                        router: MediaRouter,
                        info: MediaRouter.RouteInfo,
                ) {
                    logd("onRouteRemoved " + info.name)
                }

                override fun onRouteChanged(
                        router: MediaRouter,
                        info: MediaRouter.RouteInfo,
                ) {
                    logd("onRouteChanged " + info.name)
                    fireAudioVolumeChangeEvent(getAudioVolumePercentage())
                }

                override fun onRouteVolumeChanged(
                        router: MediaRouter,
                        info: MediaRouter.RouteInfo,
                ) {
                    logd("onRouteVolumeChanged " + router.defaultRoute.category.name)
                    fireAudioVolumeChangeEvent(getAudioVolumePercentage())
                }

                override fun onRouteGrouped(
                        router: MediaRouter,
                        info: MediaRouter.RouteInfo,
                        group: MediaRouter.RouteGroup,
                        index: Int,
                ) {
                    logd("onRouteUngrouped " + info.name)
                }

                override fun onRouteUngrouped(
                        router: MediaRouter,
                        info: MediaRouter.RouteInfo,
                        group: MediaRouter.RouteGroup,
                ) {
                    logd("onRouteUngrouped " + info.name)
                }
            }

            // callback was assigned just above, so the !! here cannot throw.
            // CALLBACK_FLAG_UNFILTERED_EVENTS asks for events on every route, not only those
            // matching ROUTE_TYPE_USER.
            mediaRouter?.addCallback(MediaRouter.ROUTE_TYPE_USER, callback!!, MediaRouter.CALLBACK_FLAG_UNFILTERED_EVENTS)
            val audioVolPct = getAudioVolumePercentage()
            fireAudioVolumeChangeEvent(audioVolPct)
        }
    }

    /**
     * Clearing both fields lets a later audioVolumeChange command register the listener again.
     */
    private fun stopAudioVolumeListener() {
        if (mediaRouter != null && callback != null) {
            mediaRouter!!.removeCallback(callback!!)
            mediaRouter = null
            callback = null
        }
    }

    /**
     * Example: stream volume 7 of a maximum of 15 gives 100.0 * 7 / 15 = 46.67. The result is null
     * when the audio service cannot be obtained.
     */
    private fun getAudioVolumePercentage() : Double? {
        val am = owner.context.getSystemService(Context.AUDIO_SERVICE) as AudioManager? ?: return null
        return (100.0 * am.getStreamVolume(AudioManager.STREAM_MUSIC)
                / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC))
    }

    /**
     * Example: 46.67 becomes {"volumePercentage":46.7}. Locale.ROOT keeps the decimal point a '.',
     * whatever the device locale is.
     */
    fun fireAudioVolumeChangeEvent(audioVolumePercentage: Double?) {
        val value =
                if (audioVolumePercentage == null) {
                    "{\"volumePercentage\":null}"
                } else {
                    String.format(Locale.ROOT, "{\"volumePercentage\":%.1f}", audioVolumePercentage)
                }
        onAudioVolumeChange(value)
    }

    /**
     * If the configuration was changed, for example by expand or resize, the view stays and only
     * its configuration is reverted. Otherwise the view is unloaded. The listener's onClose is
     * called afterwards in both cases.
     */
    fun close() {
        if (owner.isConfigurationChanged) {
            owner.revertConfiguration()
        } else {
            unload(null)
        }

        owner.mraidListener?.onClose()
    }

    /**
     * Releases only the audio listener; the owner view is not destroyed here.
     */
    fun destroy() {
        stopAudioVolumeListener()
    }

    /**
     * shouldSendCloseEvent is true unless the JSON has it set to false. The owner is destroyed
     * before the listener is told.
     */
    fun unload(json: JSONObject?) {
        var shouldSendCloseEvent = true
        if (json != null) {
            shouldSendCloseEvent = json.optBoolean("shouldSendCloseEvent", true)
        }
        owner.destroy()
        owner.mraidListener?.onUnload(shouldSendCloseEvent)
    }

    /**
     * setPackage limits resolution to activities of the app itself. The queryIntentActivities
     * check returns early with a log instead of calling startActivity when nothing matches.
     */
    private fun deeplink(json: JSONObject?) {
        if (json == null) {
            return
        }

        val url = json.optString("deeplink")
        if (!url.isNullOrBlank()) {
            val deeplinkIntent = Intent(Intent.ACTION_VIEW)
            deeplinkIntent.data = Uri.parse(url)
            deeplinkIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            deeplinkIntent.setPackage(owner.context.packageName)
            val queryIntentActivities =
                    owner.context.packageManager.queryIntentActivities(
                            deeplinkIntent,
                            0
                    )
            if (queryIntentActivities.isEmpty()) {
                loge("No application found to handle deeplink")
                return
            }
            owner.activity.startActivity(deeplinkIntent)
        }
    }

    /**
     * The raw parameter text goes straight to W3CEvent. NEW_TASK is set because the activity is
     * started from a Context rather than an Activity, and a missing calendar app is ignored.
     */
    private fun createCalendarEvent(parameters: String?) {
        if (!parameters.isNullOrBlank()) {
            val event =
                    W3CEvent.createFromJSON(parameters)
            try {
                val intent = event.insertIntent
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                owner.context.startActivity(intent)
                logd(owner.context.resources.getString(R.string.create_calendar_event))
            } catch (e: ActivityNotFoundException) {
                // ignore
            }
        }
    }

    /**
     * The uri is decoded again after dispatchMraidCall already decoded the whole call, so "%2520"
     * reaches this point as "%20" and ends up as a space. A malformed escape falls back to the
     * text as received, and the MIME type is always video/mp4.
     */
    private fun playVideo(json: JSONObject?) {
        if (json != null) {
            val url = json.optString("uri")
            if (url.isNullOrBlank()) {
                logd(owner.context.resources.getString(R.string.play_vide_no_uri))
                return
            }
            val videoIntent = Intent(Intent.ACTION_VIEW)
            videoIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            try {
                val urlUri = Uri.parse(URLDecoder.decode(url, "UTF-8"))
                videoIntent.setDataAndType(urlUri, "video/mp4")
            } catch (e: UnsupportedEncodingException) {
                logd(owner.context.resources.getString(R.string.unsupported_encoding))
                return
            } catch (e: IllegalArgumentException) {
                videoIntent.setDataAndType(Uri.parse(url), "video/mp4")
            }
            try {
                owner.context.startActivity(videoIntent)
            } catch (e: ActivityNotFoundException) {
                // ignore
            }
        }
    }

    /**
     * Does not open anything itself; a non-blank url is handed to the owner as an ad click.
     */
    private fun open(json: JSONObject?) {
        if (json == null) {
            return
        }

        val url = json.optString("url")
        if (!url.isNullOrBlank()) {
            owner.fireAdClicked(url)
        }
    }

    /**
     * Shows a confirmation dialog and does all the work in the positive button. A URI not starting
     * with "data:" is downloaded by DownloadManager into Pictures. A data URI is decoded and
     * written directly.
     */
    private fun storePicture(json: JSONObject?) {
        if (json == null) {
            return
        }
        val uri = json.optString("uri")
        if (uri.isNullOrBlank()) {
            logd(owner.context.resources.getString(R.string.store_picture_error))
            return
        }
        val decodedUri = Uri.decode(uri)
        val dialog = AlertDialog.Builder(ViewUtil.getTopContext(owner))
        dialog.setTitle("store_picture_title")
        dialog.setMessage("store_picture_message")
        dialog.setPositiveButton("store_picture_message") { _: DialogInterface?, _: Int ->
            if (!decodedUri.startsWith("data:")) {
                val manager =
                    owner.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                val request = try {
                    DownloadManager.Request(
                            Uri.parse(
                                    decodedUri
                            )
                    )
                } catch (e: IllegalArgumentException) {
                    logd(owner.context.resources.getString(R.string.store_picture_error))
                    return@setPositiveButton
                }
                if (PackageManager.PERMISSION_GRANTED == owner.context
                                .packageManager
                                .checkPermission(
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        owner.context.packageName
                                )
                ) {
                    val filenameArray = decodedUri.split("/".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    val filename = filenameArray[filenameArray.size - 1]
                    request.setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_PICTURES,
                            filename
                    )
                    try {
                        request.allowScanningByMediaScanner()
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                        manager.enqueue(request)
                    } catch (e: IllegalStateException) {
                        logd(
                                owner.context.resources.getString(R.string.store_picture_error)
                        )
                    }
                } else {
                    logd(owner.context.resources.getString(R.string.store_picture_error))
                }
            } else {
                // The first image type found anywhere in the URI sets the extension, and .png is
                // the default. Example: "data:image/jpeg;base64,..." gives ".jpg".
                var fileExtension = ".png"
                if (decodedUri.contains("image/gif")) {
                    fileExtension = ".gif"
                } else if (decodedUri.contains("image/jpeg") || decodedUri.contains("image/pjpeg")) {
                    fileExtension = ".jpg"
                } else if (decodedUri.contains("image/png")) {
                    fileExtension = ".png"
                } else if (decodedUri.contains("image/tiff")) {
                    fileExtension = ".tif"
                } else if (decodedUri.contains("image/svg+xml")) {
                    fileExtension = ".svg"
                }
                // Any "base64" in the URI selects Base64 decoding; otherwise the payload is read
                // as a hex string.
                val isBase64 = decodedUri.contains("base64")
                // Naming the file by the current time in milliseconds gives each save its own
                // file.
                val imageFile = File(
                        Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES
                        ),
                        System.currentTimeMillis().toString() + fileExtension
                )
                try {
                    // FileOutputStream creates the file before canWrite is checked, and use closes
                    // the stream on every path.
                    FileOutputStream(imageFile).use { out ->
                        if (imageFile.canWrite()) {
                            // the encoded image data follows the last comma of the data URI
                            val partial =
                                    decodedUri.substring(decodedUri.lastIndexOf(",") + 1)
                            val data: ByteArray
                            data = if (!isBase64) {
                                Hex.hexStringToByteArray(partial)
                            } else {
                                // Flag 0 is Base64.DEFAULT.
                                Base64.decode(partial, 0)
                            }
                            out.write(data)
                        }
                    }
                } catch (e: IOException) {
                    loge(owner.context.resources.getString(R.string.store_picture_error))
                } catch (e: IllegalArgumentException) {
                    loge(owner.context.resources.getString(R.string.store_picture_error))
                }
            }
        }
        // The decline button has an empty handler, so choosing it only closes the dialog.
        dialog.setNegativeButton("store_picture_decline") { _: DialogInterface?, _: Int -> }
        val alert = dialog.create()
        alert.show()
    }

    private fun setSupports(view: ViewportWebView, method: String, flag: Boolean) {
        view.injectJavaScript(MraidCommands.setSupports(method, flag))
    }

    private fun setScreenSize() {
        val screenSize = getScreenSize()
        val width = screenSize[0]
        val height = screenSize[1]
        // Besides the pixel width and height, the activity's display metrics are passed on to the
        // command builder.
        owner.injectJavaScript(MraidCommands.setScreenSize(width, height, MraidDisplayMetrics(owner.activity.resources.displayMetrics)))
    }

    /**
     * Example: 75.0 with the rect (10,20,110,220) gives
     * {"exposedPercentage":75.0,"visibleRectangle":{"x":10,"y":20,"width":100,"height":200},"occlusionRectangles":null}.
     */
    fun fireExposureChangeEvent(exposurePercentage: Double, visibleRectangle: Rect?) {
        val str: String =
                if (visibleRectangle == null) String.format(
                        Locale.ROOT,
                        "{\"exposedPercentage\":%.1f,\"visibleRectangle\":null,\"occlusionRectangles\":null}",
                        exposurePercentage
                )
                else {
                    String.format(
                            Locale.ROOT,
                            "{\"exposedPercentage\":%.1f,\"visibleRectangle\":{\"x\":%d,\"y\":%d,\"width\":%d,\"height\":%d},\"occlusionRectangles\":null}",
                            exposurePercentage, visibleRectangle.left, visibleRectangle.top, visibleRectangle.width(), visibleRectangle.height()
                )
                }
        // The comparison uses the formatted string, so 75.04 after 75.0 formats the same and is
        // not sent.
        if (exposureVal != str) {
            exposureVal = str
            onExposureChange()
        }
    }

    /**
     * Injects the cached exposureVal, so calling it again resends the last value once ready.
     */
    fun onExposureChange() {
        if (!readyFired) {
            return
        }
        owner.injectJavaScript(MraidCommands.exposureChangeEvent(exposureVal))
    }

    /**
     * The string is injected as given, so callers must pass it already formatted as JSON.
     */
    fun onAudioVolumeChange(volumePercentage: String) {
        if (!readyFired) {
            return
        }
        owner.injectJavaScript(MraidCommands.audioVolumeChangeEvent(volumePercentage))
    }

    /**
     * The text was already decoded once by dispatchMraidCall and is decoded again here. A
     * malformed escape throws IllegalArgumentException, which is caught, and the text is copied as
     * received.
     */
    private fun copyToClipboard(json: JSONObject?) {
        if (json != null) {
            val contentToCopy = json.optString("text")
            if (!contentToCopy.isNullOrBlank()) {
                ClipboardManager().copyToClipboard(
                    owner.context,
                    try { decode(contentToCopy) } catch (e: IllegalArgumentException) { contentToCopy }
                )
            }
        }
    }

    companion object {
        /**
         * Sent as the placement type in the one-time setup done by webViewFinishedLoading.
         */
        private const val DEFAULT_PLACEMENT_TYPE = "interstitial"

        /**
         * Decodes as UTF-8, so '+' becomes a space and "%20" becomes a space; only
         * UnsupportedEncodingException falls back to the input.
         */
        private fun decode(url: String): String =
            try {
                URLDecoder.decode(url, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                url
            }
    }
}
