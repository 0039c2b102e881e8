package observer

import androidx.lifecycle.Observer

/**
 * Passes each non-null value on to [observer]; [id] names the observed stream for the caller.
 */
class ObserverWrapper<T>(private val observer: Observer<T>, val id: Int) : Observer<T> {
    override fun onChanged(value: T) {
        if (value != null) observer.onChanged(value)
    }
}
