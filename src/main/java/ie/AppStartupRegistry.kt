package ie

import android.content.Context

/**
 * Runs the app's start-up steps as SanaApp registers them, in that order, and keeps the names of
 * those that ran.
 */
object AppStartupRegistry {

    /**
     * A start-up step that needs the application context.
     */
    interface Initializer {
        fun initialize(context: Context)
    }

    private val registered = mutableListOf<String>()

    @JvmStatic
    fun register(initializer: Runnable) {
        initializer.run()
        registered.add(initializer.javaClass.name)
    }

    @JvmStatic
    fun register(context: Context, initializer: Initializer) {
        initializer.initialize(context.applicationContext ?: context)
        registered.add(initializer.javaClass.name)
    }

    @JvmStatic
    fun isRegistered(initializer: Class<*>): Boolean = registered.contains(initializer.name)
}
