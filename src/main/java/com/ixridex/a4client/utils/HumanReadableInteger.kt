/*
 * Turns an Int into words. It splits the number into three-digit groups from the right, names each
 * group using the hundreds, teens, tens and ones tables, and adds the scale word for that group's
 * position. The groups are then joined from largest to smallest. Persian joins every word with " و
 * " and English with a space. Zero and negative numbers are handled before the split.
 */
package com.ixridex.a4client.utils

/**
 * Writes a whole number in words, in Persian ("یک هزار و دویست") or English ("one thousand two
 * hundred"), from the NumberWord tables below.
 */
class HumanReadableInteger {

    /**
     * Each table is indexed by digit. Index 0 is empty where that digit adds no word. Tens 0 and 1
     * are empty because 10..19 come from Teens. Thousands index i is the scale word for the i-th
     * three-digit group.
     */
    private val words: List<NumberWord> = listOf(
        word(DigitGroup.Ones, Language.Persian, "", "یک", "دو", "سه", "چهار", "پنج", "شش", "هفت", "هشت", "نه"),
        word(DigitGroup.Teens, Language.Persian, "ده", "یازده", "دوازده", "سیزده", "چهارده", "پانزده", "شانزده", "هفده", "هجده", "نوزده"),
        word(DigitGroup.Tens, Language.Persian, "", "", "بیست", "سی", "چهل", "پنجاه", "شصت", "هفتاد", "هشتاد", "نود"),
        word(DigitGroup.Hundreds, Language.Persian, "", "صد", "دویست", "سیصد", "چهارصد", "پانصد", "ششصد", "هفتصد", "هشتصد", "نهصد"),
        word(DigitGroup.Thousands, Language.Persian, "", "هزار", "میلیون", "میلیارد"),
        word(DigitGroup.Ones, Language.English, "", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"),
        word(DigitGroup.Teens, Language.English, "ten", "eleven", "twelve", "thirteen", "fourteen", "fifteen", "sixteen", "seventeen", "eighteen", "nineteen"),
        word(DigitGroup.Tens, Language.English, "", "", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety"),
        word(DigitGroup.Hundreds, Language.English, "", "one hundred", "two hundred", "three hundred", "four hundred", "five hundred", "six hundred", "seven hundred", "eight hundred", "nine hundred"),
        word(DigitGroup.Thousands, Language.English, "", "thousand", "million", "billion")
    )

    fun numberToText(number: Int, language: Language): String {
        if (number == 0) return if (language == Language.Persian) "صفر" else "zero"
        val minus = if (language == Language.Persian) "منفی " else "minus "
        // The Int is widened to Long before it is negated, so Int.MIN_VALUE (-2147483648) becomes
        // 2147483648 instead of overflowing back to a negative value.
        if (number < 0) return minus + numberToText(-(number.toLong()), language)
        return numberToText(number.toLong(), language)
    }

    private fun numberToText(number: Long, language: Language): String {
        val joiner = if (language == Language.Persian) " و " else " "
        val parts = mutableListOf<String>()
        var rest = number
        var group = 0
        while (rest > 0) {
            // For example, 1200 gives chunk 200 at group 0 and chunk 1 at group 1. The parts
            // become "one thousand" and "two hundred", so English yields "one thousand two
            // hundred".
            val chunk = (rest % 1000).toInt()
            // A group of all zeros, such as the middle group of 1000005, adds nothing, so no stray
            // scale word appears.
            if (chunk != 0) {
                // There are four scale entries, which is enough for any Int: the largest
                // magnitude, 2147483648, needs groups 0 to 3.
                val scale = names(DigitGroup.Thousands, language)[group]
                val text = chunkToText(chunk, language, joiner)
                // Each part is inserted at the front because the groups are read starting from the
                // lowest.
                parts.add(0, if (scale.isEmpty()) text else "$text $scale")
            }
            rest /= 1000
            group++
        }
        return parts.joinToString(joiner)
    }

    /** 1..999 in words. */
    private fun chunkToText(chunk: Int, language: Language, joiner: String): String {
        val parts = mutableListOf<String>()
        val hundreds = chunk / 100
        val belowHundred = chunk % 100
        if (hundreds > 0) parts.add(names(DigitGroup.Hundreds, language)[hundreds])
        when {
            // Numbers 10..19 take a single Teens word, indexed from ten. For example, 315 gives
            // the hundreds word for 3 and then Teens[5], "three hundred fifteen" in English.
            belowHundred in 10..19 -> parts.add(names(DigitGroup.Teens, language)[belowHundred - 10])
            belowHundred > 0 -> {
                val tens = belowHundred / 10
                val ones = belowHundred % 10
                if (tens > 0) parts.add(names(DigitGroup.Tens, language)[tens])
                // For example, 42 has tens 4 and ones 2 and gives "forty two" in English. For 40
                // only "forty" is added, because ones is 0.
                if (ones > 0) parts.add(names(DigitGroup.Ones, language)[ones])
            }
        }
        return parts.joinToString(joiner)
    }

    private fun names(group: DigitGroup, language: Language): List<String> =
        words.first { it.group == group && it.language == language }.names

    /**
     * The names are kept in the order given, and the digit lookups above rely on that order.
     */
    private fun word(group: DigitGroup, language: Language, vararg names: String) = NumberWord().apply {
        this.group = group
        this.language = language
        this.names = names.toList()
    }
}
