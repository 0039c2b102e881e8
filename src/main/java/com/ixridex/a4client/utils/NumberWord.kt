/*
 * Mutable holder for a digit group, a language and word names.
 */
package com.ixridex.a4client.utils

class NumberWord {
    var group: DigitGroup = DigitGroup.Thousands
    var language: Language = Language.Persian
    var names: List<String> = mutableListOf()
}
