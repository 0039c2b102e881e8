/*
 * Holds a mutex and a subscriber that starts null and may change.
 */
package sessions

import subscriber.Subscriber
import sync.Mutex

internal data class Dependency(val mutex: Mutex, var subscriber: Subscriber? = null)
