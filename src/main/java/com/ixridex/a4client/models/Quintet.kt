/*
 * Immutable holder for five values of independent types whose equality uses reference identity
 * rather than each element's equals, while keeping the generated copy and componentN functions.
 */
package com.ixridex.a4client.models

data class Quintet<out A, out B, out C,out D,out F>(val first: A, val second: B, val third: C,val forth: D,val fiveth: F) {
    // Elements are compared by identity, not by value
    override fun equals(other: Any?): Boolean {
        if (other !is Quintet<*, *, *, *, *>) {
            return false
        }
        // Two quintets holding distinct but equal objects, such as two separately built lists of
        // 1, compare unequal here.
        return other.first === first && other.second === second && other.third === third &&
                other.forth === forth && other.fiveth === fiveth
    }

    override fun toString(): String {
        return "Triple{$first $second $third}"
    }

    companion object {
        fun <A, B, C,D,F> create(a: A, b: B, c: C, d: D, f: F): Quintet<A, B, C,D,F> {
            return Quintet(a, b, c,d,f)
        }
    }
}
