/*
 * Event terms plus conjunction; null terms make accepts reject any event.
 */
package sdk.main.core.inappmessaging.model.message

import sdk.main.core.inappmessaging.model.message.enumeration.Conjunction

data class CustomEvent(
    var conjunction: Conjunction? = null,
    var terms: ArrayList<Terms>? = null,
)
