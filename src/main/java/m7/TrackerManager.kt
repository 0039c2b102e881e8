package m7

import com.google.firebase.analytics.FirebaseAnalytics
import com.ixridex.a4client.SanaApp
import util.BuildTypeChecker

/**
 * Owns the analytics tracker the app logs its funnel events to (see utils/Funnel).
 */
class TrackerManager private constructor() {

    /**
     * Collection is on for production builds only; an analytics service that cannot start is left
     * off, as Funnel does with its events.
     */
    fun init() {
        try {
            FirebaseAnalytics.getInstance(SanaApp.instance).setAnalyticsCollectionEnabled(BuildTypeChecker.isProduction())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private val instance = TrackerManager()

        @JvmStatic
        fun getInstance(): TrackerManager = instance
    }
}
