/*
 * Maps the lowercase MRAID state labels to enum constants.
 */
package sdk.main.core.inappmessaging.display.mraid

enum class MraidState(val label: String) {
    Loading(label = "loading"),
    Default(label = "default"),
    Resized(label = "resized"),
    Expanded(label = "expanded"),
    Hidden(label = "hidden");

    companion object {
        /**
         * Null, empty or unknown labels give null. Matching is exact and case-sensitive, so
         * "Default" gives null.
         */
        fun fromString(label: String?): MraidState? {
            if (label == null || label.isEmpty()) return null
            for (value in values()) {
                if (value.label == label)
                    return value
            }
            return null
        }
    }
}
