/*
 * Wraps a mutable map so it can be used both as a map and as a state flow of that map. Reads go
 * straight to the backing map, and each mutating call then passes this wrapper to onDataChanged.
 * Edits change the map in place, so the flow's value keeps the same reference and collectors are
 * not notified unless the callback assigns a new value.
 */
package sdk.main.core.ext

import kotlinx.coroutines.flow.MutableStateFlow

class MapStateFlow<K, V>(
    private val delegatedMap: MutableMap<K, V>,
    private val stateFlow: MutableStateFlow<MutableMap<K, V>> = MutableStateFlow(delegatedMap),
    private val onDataChanged: (MapStateFlow<K, V>) -> Unit = {},
) : MutableStateFlow<MutableMap<K, V>> by stateFlow,
    MutableMap<K, V> {

    val mapData: Map<K, V> get() = delegatedMap

    fun changed() {
        onDataChanged(this)
    }

    // These views are live, and edits made through entries, keys or values skip changed().
    override val entries: MutableSet<MutableMap.MutableEntry<K, V>> get() = delegatedMap.entries
    override val keys: MutableSet<K> get() = delegatedMap.keys
    override val size: Int get() = delegatedMap.size
    override val values: MutableCollection<V> get() = delegatedMap.values
    // Mutators notify even when nothing changed, for example when a key that is not present is
    // removed.
    override fun clear() = delegatedMap.clear().also { changed() }
    override fun isEmpty(): Boolean = delegatedMap.isEmpty()
    override fun remove(key: K): V? = delegatedMap.remove(key).also { changed() }
    override fun containsKey(key: K): Boolean = delegatedMap.containsKey(key)
    override fun containsValue(value: V): Boolean = delegatedMap.containsValue(value)
    override fun get(key: K): V? = delegatedMap[key]
    override fun put(key: K, value: V): V? = delegatedMap.put(key, value).also { changed() }
    override fun remove(key: K, value: V): Boolean = delegatedMap.remove(key, value).also { changed() }
    override fun putAll(from: Map<out K, V>) = delegatedMap.putAll(from).also { changed() }

    // Assigning a new map replaces the flow's value but not delegatedMap, so map reads and the
    // flow can disagree afterward.
    override var value: MutableMap<K, V>
        get() = stateFlow.value
        set(value) { stateFlow.value = value }
}
