/*
 * Evaluates an ActivityViews rule against a view count, reading value as one integer, a comma list
 * or a two-number range, and hands the outcome to withNegate.
 */
package sdk.main.core.inappmessaging.model.message

import sdk.main.core.ext.withNegate
import sdk.main.core.inappmessaging.model.message.enumeration.Operator

fun ActivityViews?.accepts(viewCount: Int) = withNegate(this?.negate) {
    val countString = viewCount.toString()
    // A non-numeric value leaves target null, so EQUAL_TO fails and the other comparisons pass.
    val target = this?.value?.toIntOrNull()
    when (this?.operator) {
        Operator.EQUAL_TO -> target?.let { it == viewCount } ?: false
        Operator.NOT_EQUAL_TO -> target?.let { it != viewCount } ?: true
        // Exact token match: "1,3,5" matches 3, but "1, 3" does not match 3.
        Operator.ONE_OF -> this?.value?.split(",")?.contains(countString) == true
        Operator.NONE_OF -> this?.value?.split(",")?.contains(countString) != true
        Operator.CONTAINS -> this?.value?.split(",")?.contains(countString) == true
        Operator.LESS_THAN -> target?.let { viewCount < it } ?: true
        Operator.LESS_THAN_OR_EQUAL_TO -> target?.let { viewCount <= it } ?: true
        Operator.GREATER_THAN -> target?.let { viewCount > it } ?: true
        Operator.GREATER_THAN_OR_EQUAL_TO -> target?.let { viewCount >= it } ?: true
        // Inclusive: "2,5" accepts counts 2 through 5; a malformed value rejects.
        Operator.BETWEEN -> this?.value.toIntRange?.let { range -> viewCount in range } ?: false
        Operator.NOT_BETWEEN -> this?.value.toIntRange?.let { viewCount !in it } ?: true
        Operator.STARTS_WITH -> false
        Operator.ENDS_WITH -> false
        Operator.MATCHES_REGEX -> false
        Operator.IS_NOT_EMPTY -> true
        null -> true
    }
}
/**
 * Null unless there are exactly two integers; "5,2" yields an empty range.
 */
private val String?.toIntRange: IntRange?
    get() = this
        ?.split(",")
        ?.takeIf { it.size == 2 }
        ?.run { this[0].toIntOrNull()?.let { start ->
            this[1].toIntOrNull()?.let { end ->
                start..end
            }
        }}
