/*
 * Holds one mutable matching rule: a term, an operator, a comparison value and a data type, a
 * negate flag, and nested predicates joined by a conjunction.
 */
package sdk.main.core.inappmessaging.model.message

import java.util.ArrayList

import sdk.main.core.inappmessaging.model.message.enumeration.Conjunction
import sdk.main.core.inappmessaging.model.message.enumeration.Operator

data class Terms(
    var term: String? = null,
    var negate: Boolean = false,
    var operator: Operator? = null,
    var value: String? = null,
    var dataType: String? = null,
    var predicatesConjunction: Conjunction? = null,
    var predicates: ArrayList<Predicates> = arrayListOf()
)
