// Stand-in for the AdTrace attribution SDK (io.adtrace.sdk, not served). An ad/attribution service: it
// sends nothing anywhere. It keeps what the app hands it (the config, whether a session is in the
// foreground, the push token, the tracked events) so a run or a test can read it back.
package io.adtrace.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.identifier.AdvertisingIdClient

object AdTrace {

    var config: AdTraceConfig? = null
        private set
    var isResumed: Boolean = false
        private set
    var pushToken: String? = null
        private set
    val trackedEvents: MutableList<AdTraceEvent> = mutableListOf()

    @JvmStatic
    fun onCreate(config: AdTraceConfig) {
        if (this.config == null && config.isValid()) this.config = config
    }

    @JvmStatic
    fun onResume() {
        isResumed = true
    }

    @JvmStatic
    fun onPause() {
        isResumed = false
    }

    @JvmStatic
    fun isEnabled(): Boolean = config != null

    /**
     * Events tracked before onCreate, or with an empty token, are dropped.
     */
    @JvmStatic
    fun trackEvent(event: AdTraceEvent) {
        if (isEnabled() && event.eventToken.isNotEmpty()) trackedEvents.add(event)
    }

    @JvmStatic
    fun setPushToken(token: String, context: Context) {
        pushToken = token
    }

    /**
     * Reads the Google advertising id off the main thread and hands it to the callback on the main
     * thread; null when it cannot be read (no Google Play services, or the user opted out).
     */
    @JvmStatic
    fun getGoogleAdId(context: Context, onDeviceIdsRead: OnDeviceIdsRead) {
        val appContext = context.applicationContext ?: context
        Thread {
            val id = try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(appContext)
                if (info.isLimitAdTrackingEnabled) null else info.id
            } catch (e: Exception) {
                null
            }
            Handler(Looper.getMainLooper()).post { onDeviceIdsRead.onGoogleAdIdRead(id) }
        }.start()
    }
}
