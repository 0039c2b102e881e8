package ce

import org.greenrobot.eventbus.EventBus

/**
 * The app's event bus under a short name: [b] gives it, [f] posts an event, [i] posts a sticky
 * one (EventBus's default bus).
 */
class c_2 private constructor(private val bus: EventBus) {

    fun f(event: Any) = bus.post(event)

    fun i(event: Any) = bus.postSticky(event)

    companion object {
        private val instance = c_2(EventBus.getDefault())

        @JvmStatic
        fun b(): c_2 = instance
    }
}
