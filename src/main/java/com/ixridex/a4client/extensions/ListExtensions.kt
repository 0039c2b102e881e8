/*
 * Joins list items into one string with a comma-and-space separator, using each questionnaire
 * option's value and each BaseAndSub's title.
 */
package com.ixridex.a4client.extensions

import com.ixridex.a4client.remote.models.response.achar.BaseAndSub
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire

fun <T> List<T>.commaSeparates(): String {
    var res = ""
    this.forEachIndexed { index, it ->
        when (it) {
            is Questionnaire.Question.Option -> {
                // An empty list gives an empty string, and items of other types add no text.
                if (index > 0) {
                    res += "، "
                }
                res += it.value
            }
            is BaseAndSub -> {
                if (index > 0) {
                    res += "، "
                }
                res += it.title
            }
        }
    }
    return res
}
