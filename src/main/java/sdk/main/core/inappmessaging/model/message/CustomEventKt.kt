/*
 * Matches an event against all or any terms; a null conjunction or null terms reject it.
 */
package sdk.main.core.inappmessaging.model.message

import sdk.main.core.inappmessaging.model.message.enumeration.Conjunction

fun CustomEvent.accepts(
    event: EventModel,
) = when(conjunction) {
    Conjunction.AND -> terms?.all { it.accepts(event) } ?: false
    Conjunction.OR -> terms?.any { it.accepts(event) } ?: false
    null -> false
}
