/*
 * Holds two one-argument behaviours chosen by kind. MAPPER checks that its argument is a List,
 * ignores the list's contents and returns the shared ListHolder.INSTANCE. FALLBACK checks for a
 * Record and then throws.
 */
package app.functional

import callbacks.Function2
import kotlin.jvm.internal.Lambda
import shared.ListHolder

class ListMapFunction : Lambda<Any?>, Function2 {
    @JvmField
    val kind: Int // 0=mapper, anything else=fallback

    /**
     * arity goes to the Lambda superclass, and both companion instances pass 1.
     */
    constructor(arity: Int, kind: Int) : super(arity) { this.kind = kind }

    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            // A non-List argument throws ClassCastException.
            p1 as List<*>
            ListHolder.INSTANCE
        }
        else -> {
            p1 as Record
            // This branch never returns. Even a valid non-null Record ends in
            // NullPointerException.
            throw NullPointerException()
        }
    }

    companion object {
        @JvmField
        val MAPPER: ListMapFunction = ListMapFunction(1, 0)
        @JvmField
        val FALLBACK: ListMapFunction = ListMapFunction(1, 1)
    }
}
