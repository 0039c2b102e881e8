/*
 * Immutable holder of subscription topics whose toString uses the label State.
 */
package mqtt.state

data class SubscriptionState(
    val subscriptionTopics: Map<out Any?, Any?>,
) {
    override fun toString(): String {
        return "State(subscriptionTopics=$subscriptionTopics)"
    }
}
