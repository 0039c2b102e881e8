/*
 * Models a length whose value and unit may each be null, and converts it to Compose Dp so lengths
 * in different units can be compared. Equality and hashing use the raw value and unit. As a
 * result, 160px and 80dp at density 2 compare as 0 but are not equal.
 */
package sdk.main.core.inappmessaging.display

import android.util.DisplayMetrics

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class Dimension(val value: Float?, val unit: UnitType?) {
    fun compareTo(other: Dimension, metrics: DisplayMetrics, isHorizontal: Boolean): Int {
        // A null value sorts below any non-null value, and two null values compare as equal.
        if (value == null && other.value == null) return 0
        if (value == null) return -1
        if (other.value == null) return 1
        val dpValue = toDp(metrics, isHorizontal)
        val otherDpValue = other.toDp(metrics, isHorizontal)
        return dpValue.compareTo(otherDpValue)
    }

    fun toDp(metrics: DisplayMetrics, isHorizontal: Boolean = true): Dp {
        // A null value, or a unit not handled below, gives 0dp.
        if (value == null) return 0f.dp

        return when (unit) {
            UnitType.PX -> pxToDp(px = value ?: 0f, metrics).dp
            UnitType.DP -> (value ?: 0f).dp
            // For example, 50 percent along the horizontal axis on a screen 1080px wide with
            // density 2.625 gives 540px, which is about 205.7dp.
            UnitType.PERCENT -> {
                val pxValue = percentToPx(value ?: 0f, metrics, isHorizontal)
                pxToDp(pxValue, metrics).dp
            }

            else -> 0f.dp
        }
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other !is Dimension) {
            false
        } else {
            value == other.value && unit == other.unit
        }
    }

    override fun hashCode(): Int {
        return 31 * (value?.hashCode() ?: 0) + (unit?.hashCode() ?: 0)
    }
}
