/*
 * An iterable that holds a source and a step function, and hands all iteration to one of two
 * iterator classes chosen by which constructor built it.
 */
package sequence

import callable.FunctionBase

import iterators.StepIterator

import text.InputFunction

import functions.SeedFunction
import functions.StepFunction

import scanning.InputIterator

class ChainedIterable<T> : IterableSource<T> {
    // 0: function-backed source, 1: CharSequence input
    @JvmField
    val kind: Int
    /**
     * This is a SeedFunction when kind is 0 and a CharSequence when kind is 1. Both iterators
     * receive this object itself rather than the individual fields.
     */
    @JvmField
    val source: Any
    @JvmField
    val delegate: FunctionBase

    constructor(source: SeedFunction, delegate: StepFunction) {
        kind = 0
        this.source = source
        this.delegate = delegate
    }

    constructor(input: CharSequence, delegate: InputFunction) {
        kind = 1
        source = input
        this.delegate = delegate
    }

    override operator fun iterator(): Iterator<T> =
        when (kind) {
            0 -> StepIterator(this)
            else -> InputIterator(this)
        }
}
