/*
 * The two language choices; NumberWord defaults to Persian.
 */
package com.ixridex.a4client.utils

enum class Language {
    English,
    Persian
}
