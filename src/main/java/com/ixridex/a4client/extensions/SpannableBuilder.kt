/*
 * Holds the span object and flags that spanWith applies to each match.
 */
package com.ixridex.a4client.extensions

class SpannableBuilder {
    lateinit var what: Any
    var flags: Int = 0
}
