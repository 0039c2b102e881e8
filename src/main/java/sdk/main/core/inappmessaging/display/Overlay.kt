/*
 * Holds an overlay's color, opacity and dismiss flag and resolves missing or invalid values to
 * defaults, so equality and hashing compare what is actually shown.
 */
package sdk.main.core.inappmessaging.display

data class Overlay(
    private val color: String?,
    private val opacity: Float?,
    private val dismissible: Boolean? = true
) {

    fun getColor(): String {
        return when {
            // Example: null or empty gives "#000000", and "FF0000" becomes "#FF0000".
            color.isNullOrEmpty() -> "#000000"
            !color.startsWith("#") -> "#$color"
            else -> color
        }
    }

    fun getOpacity(): Float {
        // Null, NaN or out-of-range values such as 1.5 fall back to 0.3.
        return if (opacity == null || !(opacity in 0.0f..1.0f)) 0.3f else opacity
    }

    val isDismissible: Boolean
        get() {
            return dismissible ?: true

        }

    // Compares the resolved values rather than the raw ones
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Overlay) return false
        return getColor() == other.getColor() && getOpacity() == other.getOpacity() &&
            isDismissible == other.isDismissible
    }

    override fun hashCode(): Int {
        val resolvedOpacity = getOpacity()
        var result = getColor().hashCode()
        // Gives -0.0f the same hash as 0.0f, since equals compares the floats numerically and
        // treats them as equal.
        result = 31 * result + (if (resolvedOpacity == 0.0f) 0 else resolvedOpacity.hashCode())
        result = 31 * result + isDismissible.hashCode()
        return result
    }
}
