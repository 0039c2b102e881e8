/*
 * Pairs subscription topics keyed by Int with topics waiting to be unsubscribed, both exposed as
 * read-only types.
 */
package mqtt.state

data class TopicsState(
    val subscriptionTopics: Map<Int, Any?>,
    val pendingUnsubscribeTopics: Set<Any?>,
) {
    override fun toString(): String {
        return "State(subscriptionTopics=$subscriptionTopics, pendingUnsubscribeTopics=$pendingUnsubscribeTopics)"
    }

    companion object {
        /**
         * Static for Java callers; it only forwards both collections to the constructor.
         */
        @JvmStatic
        fun create(
            subscriptionTopics: Map<Int, Any?>,
            pendingUnsubscribeTopics: Set<Any?>,
        ): TopicsState {
            return TopicsState(
                subscriptionTopics = subscriptionTopics,
                pendingUnsubscribeTopics = pendingUnsubscribeTopics,
            )
        }
    }
}
