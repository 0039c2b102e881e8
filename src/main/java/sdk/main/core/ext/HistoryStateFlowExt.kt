/*
 * Mirrors a StateFlow into a new HistoryStateFlow by copying every collected value inside the
 * given scope, so earlier values are tracked.
 */
@file:JvmName("HistoryStateFlowKt")

package sdk.main.core.ext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

fun <T> StateFlow<T>.withHistory(scope : CoroutineScope) = HistoryStateFlow(this.value).also {
    scope.launch {
        // Collection runs until the scope is cancelled; the first value equals the seed and is
        // skipped.
        collect { v ->
            it.value = v
        }
    }
}
