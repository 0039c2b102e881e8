/*
 * Application class that keeps process-wide state in its companion and runs startup work in
 * onCreate. The constructor stores the object in instance, so the companion accessors and
 * AppHelper can reach it as soon as it exists. onCreate registers initializers, caches the display
 * density, applies the theme, starts AdTrace in a production or sandbox environment and forwards
 * activity resume and pause to it, then updates saved preferences. The companion hands the
 * language check and the restart to AppHelper.
 */
package com.ixridex.a4client

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication

import com.ixridex.a4client.ui.home.HomeActivity


import h7.AppInitializer

import io.adtrace.sdk.AdTrace
import io.adtrace.sdk.AdTraceConfig

import la.AppComponent

import m7.TrackerManager

import prefs.AppPreferences
import nc.ThemeManager

import ie.AppStartupRegistry

import q9.CrashReporterInitializer
import q9.FirebaseInitializer
import q9.SecurityInitializer

import util.BuildTypeChecker

import va.OrderRepository

@Suppress("SpellCheckingInspection")
class SanaApp : MultiDexApplication() {

    companion object {
        /**
         * Set in the init block; reading it before the application object is built throws
         * UninitializedPropertyAccessException.
         */
        @JvmStatic lateinit var instance : SanaApp
        @JvmStatic lateinit var component: AppComponent
        @JvmStatic var repository : OrderRepository? = null
        @JvmStatic var density: Float = 1f

        /**
         * The order dates the server allows (GET /api/dates_check/), once loaded; the date pages
         * of the add-order wizard build a local list while it is null.
         */
        @JvmStatic var allowedDates: com.ixridex.a4client.remote.models.response.allowedDates.AllowedDates? = null

        @JvmName("app") fun getInstance(): SanaApp = instance

        @JvmStatic fun getAppContext(): Context = instance.applicationContext

        @JvmStatic fun restart() = AppHelper.restart()

        /** True when the app's language is written right to left (Persian, the only one). */
        @JvmStatic fun isRtl(): Boolean = AppHelper.isFarsi()

        @JvmStatic fun isFarsi(): Boolean = AppHelper.isFarsi()
    }

    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        // Below API 21 the platform cannot inflate vector drawables, so AppCompat is allowed to
        // load them from resources.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
        AppStartupRegistry.register(SecurityInitializer(this))
        // Cached once here; until onCreate runs, density stays 1f.
        density = resources.displayMetrics.density
        AppInitializer.init(this)
        TrackerManager.getInstance().init()

        ThemeManager.applyTheme(resources)

        //INIT ADTRACE
        val environment = if (BuildTypeChecker.isProduction()) "production" else "sandbox"
        val config = AdTraceConfig(this, "YOUR_ADTRACE_APP_TOKEN", environment)

        // The store flavor of this build is "myket"
        when {
            "myket" == "play" -> config.setAppSecret(0, 0, 0, 0, 0)
            "myket" == "cafebazaar" -> config.setAppSecret(0, 0, 0, 0, 0)
            "myket" == "direct" -> config.setAppSecret(0, 0, 0, 0, 0)
            "myket" == "myket" -> config.setAppSecret(0, 0, 0, 0, 0)
        }
        // AdTrace is started only after its config is complete.
        AdTrace.onCreate(config)
        registerActivityLifecycleCallbacks(ActivityLifecycleLogger())

        AppStartupRegistry.register(this, FirebaseInitializer())
        AppStartupRegistry.register(this, CrashReporterInitializer())

        if (!AppPreferences.isDataCleared() && AppPreferences.hasCredentials()) {
            AppPreferences.token = null
            AppPreferences.userId = null
        }

        AppPreferences.setFirstLaunch(false)
        AppPreferences.setCrashReportingEnabled(false)
    }

    /**
     * Reports every activity resume and pause to AdTrace; the other lifecycle events are ignored.
     */
    class ActivityLifecycleLogger : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {}

        override fun onActivityResumed(activity: Activity) {
            AdTrace.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            AdTrace.onPause()
        }

        override fun onActivityStopped(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}

    }

    object AppHelper {
        @JvmStatic fun getInstance() : SanaApp {
            return instance
        }

        @JvmStatic fun isFarsi(): Boolean {
            // Only the stored code "fa" counts as Farsi; any other value gives false.
            return AppPreferences.getLanguage() == "fa"
        }

        @JvmStatic fun restart() {
            val mStartActivity = Intent(getInstance(), HomeActivity::class.java)
            // NEW_TASK is needed to start from the application context, and CLEAR_TASK drops the
            // existing task so HomeActivity starts alone. The process then exits, so HomeActivity
            // comes up in a new process that runs onCreate again.
            mStartActivity.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            getInstance().startActivity(mStartActivity)
            Runtime.getRuntime().exit(0)
        }
    }
}
