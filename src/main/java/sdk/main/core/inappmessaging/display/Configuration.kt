/*
 * Holds how an in-app message is placed in the viewport: a position, a fallback metric, an ordered
 * list of responsive metrics keyed by breakpoint width, and an optional overlay.
 * getFinalViewportMetric turns the current window width into one metric by walking the responsive
 * list, with the fallback used when nothing matches. A configuration is serialized to JSON with
 * Gson by toString and read back by fromString. copy gives a new instance whose list can be
 * changed without touching the source list.
 */
package sdk.main.core.inappmessaging.display

import android.util.DisplayMetrics

import com.google.gson.Gson

data class Configuration(
    var position: ViewportPosition? = ViewportPosition.CENTER,
    var fallbackMetric: ViewportMetrics? = ViewportMetrics(),
    var responsiveMetrics: List<ViewportMetrics>? = ArrayList(),
    var overlay: Overlay? = null
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return if (other !is Configuration) false else {
            with(other) {
                if (position != this@Configuration.position) {
                    return false
                }
                if (this@Configuration.fallbackMetric != this.fallbackMetric) {
                    return false
                }
                if (this@Configuration.responsiveMetrics != this.responsiveMetrics) {
                    return false
                }
                return this@Configuration.overlay == this.overlay
            }
        }
    }

    /**
     * Return metric based on the given viewport window width.
     * @param windowWidth
     * @return the metrics object.
     */
    fun getFinalViewportMetric(
        windowWidth: Dimension, metrics: DisplayMetrics
    ): ViewportMetrics? {
        // Starting from the fallback means a null list, an empty list, or no matching breakpoint
        // all return fallbackMetric, which may itself be null.
        var finalRules: ViewportMetrics? = fallbackMetric

        // Find the correct rule
        val responsiveMetrics = responsiveMetrics
        if (responsiveMetrics != null) {
            for (metric in responsiveMetrics) {
                val breakpointWidth = metric.breakpointWidth
                // A result below 1 means the window is no wider than the breakpoint in dp, and the
                // first such entry in list order wins. For example, with a 400dp window and
                // breakpoints 360dp, 480dp and 720dp, the 360dp entry compares as 1 and is
                // skipped, and the 480dp entry is picked. Entries with a null breakpoint are never
                // chosen.
                if (breakpointWidth != null && windowWidth.compareTo(breakpointWidth, metrics, true) < 1) {
                    finalRules = metric
                    break
                }
            }
        }
        return finalRules
    }

    /**
     * Null-safe field-by-field comparison with another configuration.
     */
    fun isEqual(other: Any?): Boolean {
        return try {
            if (this === other) return true
            if (other !is Configuration) {
                return false
            } else with(other) {
                // Each nullable field matches when both sides are null, or when this side's value
                // equals the other's.
                position == this@Configuration.position
                        && (this@Configuration.overlay?.equals(overlay) ?: (overlay == null))
                        && (this@Configuration.fallbackMetric?.equals(fallbackMetric) ?: (fallbackMetric == null))
                        && (this@Configuration.responsiveMetrics?.equals(responsiveMetrics)
                    ?: (responsiveMetrics == null))
            }
        } catch (e: NullPointerException) {
            false
        }
    }

    override fun hashCode(): Int {
        // Kotlin's hashCode on a null receiver gives 0. The same four fields as equals are
        // combined, so configurations that are equal get equal hashes.
        var result = position.hashCode()
        result = 31 * result + fallbackMetric.hashCode()
        result = 31 * result + responsiveMetrics.hashCode()
        result = 31 * result + overlay.hashCode()
        return result
    }


    /**
     * @return true if we should display overlay according to configuration
     */
    fun shouldShowOverlay(): Boolean = overlay != null

    override fun toString(): String {
        return Gson().toJson(this)
    }

    companion object {

        fun fromString(jsonString: String): Configuration? {
            return try {
                // Blank input returns null without parsing, and any exception Gson throws also
                // becomes null.
                if (!jsonString.isBlank()) {
                    Gson().fromJson(jsonString, Configuration::class.java)
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    fun copy(): Configuration {
        // toMutableList builds a new list, but that list holds the same ViewportMetrics elements
        // as the source.
        return Configuration(
            position,
            fallbackMetric?.copy(),
            responsiveMetrics?.toMutableList(),
            overlay?.copy(),
        )
    }
}
