/*
 * Checks a targeting condition by turning the incoming value into a string and comparing it with a
 * term string through an Operator, where a null operator acts as EQUAL_TO. List operators split
 * the term on commas. Numeric operators parse both sides as doubles. Range operators parse the
 * term as "low,high". The Terms overload passes term.value to the string overload.
 */
package sdk.main.core.inappmessaging.model.message.enumeration

import sdk.main.core.inappmessaging.model.message.Terms
import java.util.regex.Pattern

fun Operator?.accepts(term: Terms, other: Any?): Boolean = accepts(term.value, other)

/**
 * Parses "low,high" into a closed range, so "1,5" gives 1.0..5.0; any other number of parts, or a
 * side that is not a number, gives null.
 */
private fun String.getToDoubleRange(): ClosedFloatingPointRange<Double>? {
    split(",").let {
        return if (it.size == 2) {
            (it[0].toDoubleOrNull() ?: return null)..(it[1].toDoubleOrNull() ?: return null)
        } else {
            null
        }
    }
}

fun Operator?.accepts(term: String?, other: Any?): Boolean = with(other?.toString()) {
    when (this@accepts ?: Operator.EQUAL_TO) {
        Operator.EQUAL_TO -> term == this
        Operator.NOT_EQUAL_TO -> term != this
        Operator.IS_NOT_EMPTY -> !isNullOrEmpty()
        // Matches whole items without trimming, so the term "a, b" does not contain "b".
        Operator.ONE_OF -> term?.split(",")?.contains(this) == true
        Operator.NONE_OF -> term?.split(",")?.contains(this) != true
        Operator.STARTS_WITH -> this?.startsWith(term ?: "") == true
        Operator.ENDS_WITH -> this?.endsWith(term ?: "") == true
        Operator.MATCHES_REGEX -> term?.let { Pattern.compile(it).matcher(this ?: "").matches() } == true
        Operator.CONTAINS -> this?.contains(term ?: "") == true
        // Both sides must parse as doubles, or the result is false; for example "3" against "abc"
        // is false.
        Operator.LESS_THAN -> this?.toDoubleOrNull()
            ?.let { term?.toDoubleOrNull()?.let { t -> it < t } } ?: false
        Operator.LESS_THAN_OR_EQUAL_TO -> this?.toDoubleOrNull()
            ?.let { term?.toDoubleOrNull()?.let { t -> it <= t } } ?: false
        Operator.GREATER_THAN -> this?.toDoubleOrNull()
            ?.let { term?.toDoubleOrNull()?.let { t -> it > t } } ?: false
        Operator.GREATER_THAN_OR_EQUAL_TO -> this?.toDoubleOrNull()
            ?.let { term?.toDoubleOrNull()?.let { t -> it >= t } } ?: false
        Operator.BETWEEN -> {
            val range = term?.getToDoubleRange()
            range != null && this?.toDoubleOrNull()?.let { range.contains(it) } ?: false
        }
        Operator.NOT_BETWEEN -> {
            val range = term?.getToDoubleRange()
            // A range that cannot be parsed counts as not-between, but a value that is not a
            // number gives false.
            range == null || this?.toDoubleOrNull()?.let { !range.contains(it) } ?: false
        }
    }
}
