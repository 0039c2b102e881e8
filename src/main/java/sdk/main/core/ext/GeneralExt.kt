/*
 * Conditional negation of a block's result, plus the current time in milliseconds.
 */
package sdk.main.core.ext

import sdk.main.core.CoreProxy

/**
 * Null counts as false, so the block's result passes through unchanged.
 */
fun withNegate(b: Boolean?, block: () -> Boolean): Boolean = if (b == true) !block() else block()

val nowMs: Long get() = CoreProxy.getCurrentTimeMs()
