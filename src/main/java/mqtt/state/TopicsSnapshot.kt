/*
 * Pairs a map of subscription topics with a set of topics waiting to be unsubscribed; the
 * collections are kept by reference, so later changes to them show through.
 */
package mqtt.state

data class TopicsSnapshot(
    val subscriptionTopics: MutableMap<out Any?, out Any?>,
    val pendingUnsubscribeTopics: MutableSet<out Any?>,
) {
    override fun toString(): String {
        return "State(subscriptionTopics=$subscriptionTopics, pendingUnsubscribeTopics=$pendingUnsubscribeTopics)"
    }

    companion object {
        /**
         * Lets Java callers build a snapshot through a static method that only calls the
         * constructor.
         */
        @JvmStatic
        fun create(
            subscriptionTopics: MutableMap<out Any?, out Any?>,
            pendingUnsubscribeTopics: MutableSet<out Any?>,
        ): TopicsSnapshot {
            return TopicsSnapshot(
                subscriptionTopics = subscriptionTopics,
                pendingUnsubscribeTopics = pendingUnsubscribeTopics,
            )
        }
    }
}
