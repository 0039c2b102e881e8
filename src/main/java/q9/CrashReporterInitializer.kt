package q9

import android.content.Context
import android.util.Log
import ie.AppStartupRegistry
import prefs.AppPreferences

/**
 * Puts a crash reporter in front of the default handler: while crash reporting is enabled in the
 * preferences, an uncaught exception is logged with its thread before the default handler runs.
 */
class CrashReporterInitializer : AppStartupRegistry.Initializer {
    override fun initialize(context: Context) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (previous is Reporter) return
        Thread.setDefaultUncaughtExceptionHandler(Reporter(previous))
    }

    private class Reporter(private val previous: Thread.UncaughtExceptionHandler?) : Thread.UncaughtExceptionHandler {
        override fun uncaughtException(thread: Thread, error: Throwable) {
            try {
                if (AppPreferences.isCrashReportingEnabled()) Log.e("CrashReporter", "crash in " + thread.name, error)
            } finally {
                previous?.uncaughtException(thread, error)
            }
        }
    }
}
