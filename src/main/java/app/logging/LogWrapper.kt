package app.logging

import android.content.Context
import log.LogSink

class LogWrapper(
    val logger: LogSink,
) {
    // The context is accepted for callers that have one; it is not kept.
    constructor(context: Context, logger: LogSink) : this(logger)

    /**
     * Each log call is passed straight to logger and nothing is buffered here, so flush has
     * nothing to do.
     */
    fun flush() {}

    fun logDebug(s: String?, msg: String) {
        logger.debug(s, msg)
    }

    fun logError(s: String?, label: String?, tr: Throwable) {
        logger.error(s, label, tr)
    }

    fun logInfo(s: String?, msg: String) {
        logger.info(s, msg)
    }

    companion object {
        // Intentionally empty.
        @JvmStatic
        fun validateEndpoint(s: String?, endPoint: String, threadId: String) {}
    }
}
