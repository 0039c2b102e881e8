/*
 * Wraps Android framework calls that exist only on newer API levels, so the rest of the app can
 * call them as plain functions or extensions. Most wrappers suppress the NewApi lint check and
 * leave the version check to the caller. createHandler and audioDeviceToMap check
 * Build.VERSION.SDK_INT themselves. audioDeviceToMap turns an AudioDeviceInfo into a map of boxed
 * values and lists, with intArrayToList doing the array conversion.
 */
package app.compat

import android.app.job.JobParameters
import android.content.Context
import android.content.pm.PackageInfo
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.icu.text.DecimalFormatSymbols
import android.media.AudioDeviceInfo
import android.media.MicrophoneInfo
import android.net.Network
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.PrecomputedText
import android.view.DisplayCutout
import android.view.View
import android.view.ViewConfiguration
import android.webkit.WebView
import android.widget.TextView
import bridge.TextMetricsSource
import java.util.ArrayList
import java.util.concurrent.Executor

/**
 * Calls Handler.createAsync without any version check, as does createAsyncHandlerFor below, so
 * both need API 28 or later.
 */
fun createAsyncHandler(looper: Looper): Handler =
    Handler.createAsync(looper)

fun createAsyncHandlerFor(looper: Looper): Handler =
    Handler.createAsync(looper)

/**
 * From P on, the handler's messages are asynchronous and are not held back by sync barriers. Below
 * P, a plain Handler on the same looper is returned instead.
 */
fun createHandler(looper: Looper): Handler =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Handler.createAsync(looper) else Handler(looper)

fun getMainExecutor(context: Context): Executor =
    context.mainExecutor

/**
 * The lint suppression only silences the warning; callers must still make sure the platform has
 * this method.
 */
fun View.setAmbientShadowColor(color: Int) {
    @Suppress("NewApi")
    setOutlineAmbientShadowColor(color)
}

fun View.setSpotShadowColor(color: Int) {
    @Suppress("NewApi")
    setOutlineSpotShadowColor(color)
}

fun View.resetViewPivot() {
    @Suppress("NewApi")
    resetPivot()
}

fun ViewConfiguration.getHoverSlop(): Int =
    @Suppress("NewApi") scaledHoverSlop

fun ViewConfiguration.shouldShowMenuShortcuts(): Boolean =
    @Suppress("NewApi") shouldShowMenuShortcutsWhenKeyboardPresent()

fun DisplayCutout.getBoundingRects(): List<Rect> {
    @Suppress("NewApi")
    return boundingRects
}

fun DisplayCutout.getCutoutSafeInsetTop(): Int =
    @Suppress("NewApi") safeInsetTop

fun DisplayCutout.getCutoutSafeInsetBottom(): Int =
    @Suppress("NewApi") safeInsetBottom

fun DisplayCutout.getCutoutSafeInsetLeft(): Int =
    @Suppress("NewApi") safeInsetLeft

fun DisplayCutout.getCutoutSafeInsetRight(): Int =
    @Suppress("NewApi") safeInsetRight

/**
 * Builds a map from fixed string keys. Array fields become ArrayList<Int>, and "address" is null
 * below P because the property is not read there.
 */
fun AudioDeviceInfo.audioDeviceToMap(): Map<String, Any?> {
    val deviceAddress = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        @Suppress("NewApi")
        address
    } else {
        null
    }
    return mapOf(
        "id" to id,
        "productName" to productName,
        "address" to deviceAddress,
        "isSource" to isSource,
        "isSink" to isSink,
        "sampleRates" to intArrayToList(sampleRates),
        "channelMasks" to intArrayToList(channelMasks),
        "channelIndexMasks" to intArrayToList(channelIndexMasks),
        "channelCounts" to intArrayToList(channelCounts),
        "encodings" to intArrayToList(encodings),
        "type" to type,
    )
}

/**
 * Boxes each element in order, so intArrayOf(44100, 48000) becomes [44100, 48000].
 */
fun intArrayToList(values: IntArray): ArrayList<Int> = ArrayList(values.toList())

/**
 * Widens the float components to Double in x, y, z order.
 */
fun MicrophoneInfo.Coordinate3F.coordinateToList(): ArrayList<Double> = arrayListOf(x.toDouble(), y.toDouble(), z.toDouble())

/**
 * The receiver must be an Icon; a null receiver or any other type fails the cast and throws.
 */
@Suppress("NewApi")
fun Any?.getIconResId(): Int {
    return (this as Icon).resId
}

@Suppress("NewApi")
fun Any?.getIconResPackage(): String? {
    return (this as Icon).resPackage
}

@Suppress("NewApi")
fun Any?.getIconType(): Int {
    return (this as Icon).type
}

@Suppress("NewApi")
fun Any?.getIconUri(): Uri {
    return (this as Icon).uri
}

fun PackageInfo.getLongVersionCode(): Long =
    @Suppress("NewApi") longVersionCode

fun JobParameters.getNetwork(): Network? {
    @Suppress("NewApi")
    return network
}

fun DecimalFormatSymbols.getDigitStrings(): Array<String> =
    @Suppress("NewApi") digitStrings

fun TextView.setFirstBaselineToTopHeightCompat(firstBaselineToTopHeight: Int) {
    @Suppress("NewApi")
    setFirstBaselineToTopHeight(firstBaselineToTopHeight)
}

fun getWebViewClassLoader(): ClassLoader {
    return WebView.getWebViewClassLoader()
}

/**
 * Calls the source's getTextMetricsParams on every access; nothing is cached.
 */
val TextMetricsSource.textMetricsParams: PrecomputedText.Params
    get() = getTextMetricsParams()

// A Long as is, an Int widened to Long, anything else null.
val Any?.asLong: Long?
    get() = ((this as? Long) ?: (this as? Int)?.toLong())
