package q9

import android.content.Context
import com.google.firebase.FirebaseApp
import ie.AppStartupRegistry

/**
 * Sets up the default FirebaseApp (push messaging, analytics) from the app's resources. Without
 * Firebase options in the resources none is made, and the push token is not asked for.
 */
class FirebaseInitializer : AppStartupRegistry.Initializer {
    override fun initialize(context: Context) {
        if (FirebaseApp.getApps(context).isEmpty()) FirebaseApp.initializeApp(context)
    }
}
