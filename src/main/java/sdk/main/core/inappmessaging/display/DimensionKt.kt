/*
 * Provides screen-measuring helpers for Android and Compose: a modifier that pads content by the
 * system window insets, lookups of status and navigation bar sizes from the platform's dimen
 * resources, and the percent and pixel conversions that Dimension.toDp uses. The size lookups
 * share one path, where getSizePx resolves a resource name to pixels and getSizeDp wraps that
 * result in a PX Dimension to convert it to dp. The navigation bar helpers choose the resource
 * name from the orientation and from whether the device counts as a phone.
 */
@file:JvmName("DimensionKt")

package sdk.main.core.inappmessaging.display

import L.i_2

import android.app.Activity
import android.content.res.Resources
import android.os.Build
import android.util.DisplayMetrics
import android.view.ViewTreeObserver

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

import sdk.main.core.inappmessaging.display.mraid.Orientation

import x.w_2

@Composable
fun Modifier.safeInsetsPadding(
    activity: Activity,
    displayMetrics: DisplayMetrics
): Modifier {
    // Above API level R the modifier is handed to i_2 with w_2(3). On older versions the insets
    // are tracked and applied by hand.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
        return this.then(i_2(w_2(3)))
    } else {
        // Older versions: track the decor view's insets and pad by them manually
        var rootWindowInsets by remember { mutableStateOf(activity.window.decorView.rootWindowInsets) }

        // Keyed on Unit, the effect adds the layout listener once and removes it on dispose, so
        // the listener does not outlive the composable. Each global layout rereads the insets, and
        // the state change recomposes with the new padding.
        DisposableEffect(Unit) {
            val rootWindowInsetsListener = ViewTreeObserver.OnGlobalLayoutListener {
                rootWindowInsets = activity.window.decorView.rootWindowInsets
            }
            activity.window.decorView.viewTreeObserver.addOnGlobalLayoutListener(rootWindowInsetsListener)
            onDispose {
                activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(rootWindowInsetsListener)
            }
        }

        val insets = rootWindowInsets
        // Inset pixels are converted to dp with the given metrics. For example, 63px at density
        // 2.625 becomes 24dp.
        return this.padding(
            Dimension((insets?.systemWindowInsetLeft ?: 0).toFloat(), UnitType.PX).toDp(displayMetrics),
            Dimension((insets?.systemWindowInsetTop ?: 0).toFloat(), UnitType.PX).toDp(displayMetrics),
            Dimension((insets?.systemWindowInsetRight ?: 0).toFloat(), UnitType.PX).toDp(displayMetrics),
            Dimension((insets?.systemWindowInsetBottom ?: 0).toFloat(), UnitType.PX).toDp(displayMetrics)
        )
    }
}

fun Resources.isSmartPhone(): Boolean {
    // A smallest screen width below 600dp counts as a phone, and 600dp or more does not.
    return this.configuration.smallestScreenWidthDp < 600
}

/**
 * Get the pixel size from resources by name.
 */
fun Resources.getSizePx(key: String): Int {

    // The name is looked up among the "android" package's dimen resources. An identifier of 0
    // means the resource was not found, so the size falls back to 0.
    val identifier = this.getIdentifier(key, "dimen", "android")

    if (identifier > 0) {
        return this.getDimensionPixelSize(identifier)
    }
    return 0
}

/**
 * Get the size in dp from resources by name.
 * Converts px to dp using the current display metrics.
 */
fun Resources.getSizeDp(key: String): Float {
    val sizePx = this.getSizePx(key)
    val dimension = Dimension(sizePx.toFloat(), UnitType.PX)
    return dimension.toDp(this.displayMetrics).value
}

/**
 * Get the status bar size in pixels.
 */
fun Resources.getStatusBarSizePx(): Int {
    return this.getSizePx("status_bar_height")
}

/**
 * Get the status bar size in dp.
 */
fun Resources.getStatusBarSizeDp(): Float {
    return this.getSizeDp("status_bar_height")
}

/**
 * Get the navigation bar size in pixels based on orientation.
 */
fun Resources.getNavigationBarSizePx(orientation: Orientation): Int {
    // Phones in landscape or reverse landscape read the navigation bar width resource. Other
    // devices and orientations read its height resource.
    return this.getSizePx(
        if (this.isSmartPhone() && (orientation == Orientation.Landscape || orientation == Orientation.LandscapeReverse)) {
            "navigation_bar_width"
        } else {
            "navigation_bar_height"
        }
    )
}

/**
 * Get the navigation bar size in dp based on orientation.
 */
fun Resources.getNavigationBarSizeDp(orientation: Orientation): Float {
    return this.getSizeDp(
        if (this.isSmartPhone() && (orientation == Orientation.Landscape || orientation == Orientation.LandscapeReverse)) {
            "navigation_bar_width"
        } else {
            "navigation_bar_height"
        }
    )
}


fun percentToPx(width: Float, metrics: DisplayMetrics, isHorizontal: Boolean): Float {
    // The percentage is scaled by the screen's width or height in pixels, chosen by isHorizontal.
    // For example, 25 along a 1080px width gives 270px.
    return (width / 100) * if (isHorizontal) {
        metrics.widthPixels
    } else {
        metrics.heightPixels
    }
}

fun pxToDp(px: Float, metrics: DisplayMetrics): Float {
    // Dividing by the density gives density-independent pixels. For example, 84px at density 2 is
    // 42dp.
    return px / metrics.density
}
