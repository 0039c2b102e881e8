package q9

import android.content.Context
import android.util.Log
import com.google.android.gms.security.ProviderInstaller

/**
 * Brings the security provider (TLS) up to date through Google Play services before the first
 * request; a device without them (or with an unusable copy) keeps the platform's own provider.
 */
class SecurityInitializer(private val context: Context) : Runnable {
    override fun run() {
        try {
            ProviderInstaller.installIfNeeded(context)
        } catch (e: Exception) {
            Log.w("SecurityInitializer", "platform security provider kept: " + e.message)
        }
    }
}
