package util

import android.text.TextUtils

object StringUtils {
    /** Null-safe equality of two strings. */
    @JvmStatic
    fun equals(a: CharSequence?, b: CharSequence?): Boolean = TextUtils.equals(a, b)

    /**
     * A title made of "questionnaire - category": the category alone when the questionnaire part
     * is blank or repeats it, and no trailing " - " when the category is blank.
     */
    @JvmStatic
    fun cleanTitle(title: String, categoryTitle: String): String {
        val suffix = " - $categoryTitle"
        if (!title.endsWith(suffix)) return title.trim()
        val head = title.removeSuffix(suffix).trim()
        return when {
            categoryTitle.isBlank() -> head
            head.isBlank() || head == categoryTitle.trim() -> categoryTitle.trim()
            else -> title.trim()
        }
    }
}
