/*
 * Matches a screen against all or any terms; a null conjunction means AND.
 */
package sdk.main.core.inappmessaging.model.message

import sdk.main.core.ScreenUnion
import sdk.main.core.inappmessaging.model.message.enumeration.Conjunction

fun ActivityNames.doesScreenCompliesTo(
    screenUnion: ScreenUnion,
) = when(conjunction?: Conjunction.AND) {
    // Empty terms pass under AND but fail under OR.
    Conjunction.AND -> terms.all { it.doesScreenCompliesTo(screenUnion) }
    Conjunction.OR -> terms.any { it.doesScreenCompliesTo(screenUnion) }
}
