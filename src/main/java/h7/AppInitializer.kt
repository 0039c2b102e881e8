package h7

import android.app.Application
import com.ixridex.a4client.di.appModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin

/**
 * Sets up the app's object graph: Koin with the app module of di/Modules.kt, on the application
 * context.
 */
object AppInitializer {
    @JvmStatic
    fun init(app: Application) {
        // A host that creates the Application again in the same process (a test run) gets a fresh
        // graph for the new instance instead of Koin's "already started" error.
        stopKoin()
        startKoin {
            androidContext(app)
            modules(appModule)
        }
    }
}
