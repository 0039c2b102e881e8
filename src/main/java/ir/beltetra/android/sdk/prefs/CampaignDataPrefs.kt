/*
 * Counts screen views per in-app message in a map held only by this instance, keyed by a prefix
 * plus the message id.
 */
package ir.beltetra.android.sdk.prefs

import sdk.main.core.inappmessaging.model.message.IAMMessage

class CampaignDataPrefs {

    /**Structure
     * Key -> (prefix_)messageId
     * Value -> counter
     */
    private val viewsCountMaps: MutableMap<String, Int> = mutableMapOf()

    private fun screenViewCountKey(message: IAMMessage): String {
        return "SVC_${message.id}"
    }
    fun increaseScreenViewCount(message: IAMMessage) {
        // A message not counted yet reads as null, so its first increase stores 1, e.g. null to 1,
        // then 1 to 2.
        val counter: Int = screenViewCount(message) ?: 0
        setScreenViewCount(message, counter + 1)
    }
    fun screenViewCount(message: IAMMessage): Int? {
        val key = screenViewCountKey(message)
        return viewsCountMaps[key]
    }

    fun setScreenViewCount(message: IAMMessage, count: Int) {
        viewsCountMaps[screenViewCountKey(message)] = count
    }
}
