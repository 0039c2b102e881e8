/*
 * Translates between MRAID orientation labels, the current activity's screen orientation and
 * Android's requested-orientation constants. fromAndroidActivity reads the live display rotation
 * and configuration, while fromString parses a label. Both fall back to Unspecified and never
 * return null.
 */
package sdk.main.core.inappmessaging.display.mraid

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.Surface

/**
 * Enum which represents orientation states as in the MRAID specification.
 */
enum class Orientation(val label: String, val androidOrientation: Int) {
    Portrait(label = "PORTRAIT", androidOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
    PortraitReverse(label = "PORTRAIT_REVERSE", androidOrientation =  ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT),
    Landscape(label = "LANDSCAPE", androidOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
    LandscapeReverse(label = "LANDSCAPE_REVERSE", androidOrientation =  ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE),
    Unspecified(label = "UNSPECIFIED", androidOrientation =  ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    companion object {
        /**
         * Combines the configuration's portrait or landscape flag with the display rotation. For
         * example, a landscape configuration at ROTATION_270 gives LandscapeReverse, while a
         * rotation that disagrees with the flag, such as portrait at ROTATION_90, gives
         * Unspecified.
         */
        fun fromAndroidActivity(activity: Activity): Orientation {
            val display = activity.windowManager.defaultDisplay
            val rotation = display.rotation
            val displayOrientation = activity.resources.configuration.orientation

            // An orientation value that is neither portrait nor landscape also gives Unspecified.
            return when (displayOrientation) {
                Configuration.ORIENTATION_PORTRAIT -> when (rotation) {
                    Surface.ROTATION_0 -> Portrait
                    Surface.ROTATION_180 -> PortraitReverse
                    else -> Unspecified
                }

                Configuration.ORIENTATION_LANDSCAPE -> when (rotation) {
                    Surface.ROTATION_90 -> Landscape
                    Surface.ROTATION_270 -> LandscapeReverse
                    else -> Unspecified
                }

                else -> Unspecified
            }
        }

        /**
         * Matches the uppercase labels exactly and case-sensitively. Null, blank or unrecognized
         * text maps to Unspecified, the same result as the label "UNSPECIFIED".
         */
        fun fromString(v: String?): Orientation {
            if (v == null || v.isBlank()) {
                return Unspecified
            }
            for (value in values()) {
                if (value.label == v) {
                    return value
                }
            }
            return Unspecified
        }
    }
}
