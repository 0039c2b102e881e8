/*
 * Tests a Terms rule against an event, a screen title or a map by applying its operator, with the
 * result wrapped in withNegate(negate).
 */
package sdk.main.core.inappmessaging.model.message

import sdk.main.core.ScreenUnion
import sdk.main.core.ext.withNegate
import sdk.main.core.inappmessaging.model.message.enumeration.Conjunction
import sdk.main.core.inappmessaging.model.message.enumeration.accepts

internal fun Terms.accepts(event: EventModel): Boolean = withNegate(negate) {
    operator?.accepts(this, other = event.key) == true &&
    when (predicatesConjunction ?: Conjunction.AND) {
        Conjunction.AND -> predicates.all { it.accepts(event) }
        Conjunction.OR -> predicates.any { it.accepts(event) }
    }
}

internal fun Terms.doesScreenCompliesTo(screenUnion: ScreenUnion): Boolean = withNegate(negate) {
    operator?.accepts(this, other = screenUnion.screenTitle) ?: false
}

internal fun Terms.accepts(map: Map<String, Any?>?) = withNegate(negate) {
    // A null map or a missing term key hands null to the operator.
    operator?.accepts(this, other = map?.get(term)) ?: false
}
