/*
 * Re-emits the source flow's latest value whenever the other flow emits, once both have produced
 * at least one value.
 */
package sdk.main.core.ext

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine

fun <V, T : Flow<V>> T.refreshWith(r: RefreshStateFlow): Flow<V> {
    return combine(r) { it, _ -> it }
}

fun <T> Flow<T>.refreshWith(r: Flow<*>): Flow<T> {
    return combine(r) { it, _ -> it }
}
