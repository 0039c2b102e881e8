/*
 * Maps a string to a push message type, ignoring case, and returns null for null or unknown input.
 */
package sdk.main.core.pushmessaging

enum class MessageType {
    TEXT,
    CAROUSEL,
    RATING,
    BANNER,
    TIMER;

    companion object {
        fun fromString(value: String?): MessageType? {
            return value?.let {
                try {
                    valueOf(it.uppercase())
                } catch (e: IllegalArgumentException) {
                    null
                }
            }
        }
    }
}
