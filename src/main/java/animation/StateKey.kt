/*
 * Wrapper around a Key whose equality and hash depend only on that key.
 */
package animation

import bridge.DelegateAdapter

class StateKey(
    val key: Key
) : Keyed {

    override val staticCompositionLocalModifier: Adapter
        get() = DelegateAdapter(key)

    override fun equals(other: Any?): Boolean {
        return other is StateKey && other.key == key
    }

    override fun hashCode(): Int {
        // A key hash of 0 gives 480500.
        return (key.hashCode() + 15500) * 31
    }

}
