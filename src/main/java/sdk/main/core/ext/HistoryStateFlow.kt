/*
 * A mutable state flow that also remembers the value it held before its latest distinct change.
 */
package sdk.main.core.ext

import kotlinx.coroutines.flow.MutableStateFlow

open class HistoryStateFlow<T> private constructor(
    private val delegate : MutableStateFlow<T>
) : MutableStateFlow<T> by delegate {
    constructor(value : T) : this(MutableStateFlow(value))

    open var oldValue: T? = null

    override var value: T
        get() = delegate.value
        set(value) {
            // Equal assignments are skipped, so oldValue keeps the last different value; emit or
            // compareAndSet go straight to the delegate and leave oldValue unchanged.
            if (this.value != value) {
                oldValue = this.delegate.value

                this.delegate.value = value
            }
        }
}
