/*
 * Maps a string to a countdown type, ignoring case; unknown text falls back to END_TIME, and null
 * input yields null.
 */
package sdk.main.core.pushmessaging

enum class CountDownType {
    DURATION,
    END_TIME;

    companion object {
        fun fromString(value: String?): CountDownType? {
            return value?.let {
                try {
                    valueOf(it.uppercase())
                } catch (e: IllegalArgumentException) {
                    END_TIME
                }
            }
        }
    }
}
