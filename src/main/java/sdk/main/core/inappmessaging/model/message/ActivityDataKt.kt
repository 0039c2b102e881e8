package sdk.main.core.inappmessaging.model.message

import sdk.main.core.inappmessaging.model.message.enumeration.Conjunction

/**
 * A null conjunction or null terms always reject, while empty AND terms accept.
 */
fun ActivityData.accepts(
    attributes: Map<String, Any>?,
) = when(conjunction) {
    Conjunction.AND -> terms?.all { it.accepts(attributes) } ?: false //terms 조건이 모두 맞아야함
    Conjunction.OR -> terms?.any { it.accepts(attributes) } ?: false //terms중 하나만 맞으면 됨
    null -> false
}
