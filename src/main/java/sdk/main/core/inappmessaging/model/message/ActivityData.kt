/*
 * Conjunction plus terms; a null conjunction makes accepts reject any attributes.
 */
package sdk.main.core.inappmessaging.model.message

import sdk.main.core.inappmessaging.model.message.enumeration.Conjunction

data class ActivityData(
    var conjunction: Conjunction? = null,
    var terms: ArrayList<Terms>? = arrayListOf(),
)
