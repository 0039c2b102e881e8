/*
 * Terms checked against a screen; a null conjunction counts as AND.
 */
package sdk.main.core.inappmessaging.model.message

import sdk.main.core.inappmessaging.model.message.enumeration.Conjunction

data class ActivityNames(
    var conjunction: Conjunction? = null,
    var terms: ArrayList<Terms> = arrayListOf(),
)
