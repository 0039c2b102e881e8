package util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.location.LocationManager
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.utils.ReleaseUtil

object BuildTypeChecker {
    /** True in a production flavour (ReleaseUtil). */
    @JvmStatic
    fun isProduction(): Boolean = ReleaseUtil.isProduction

    /** True when the app is built debuggable. */
    @JvmStatic
    val isDebug: Boolean
        get() = (SanaApp.getInstance().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /** True when the device's GPS provider is on. */
    @JvmStatic
    val isGpsEnabled: Boolean
        get() = (SanaApp.getInstance().getSystemService(Context.LOCATION_SERVICE) as? LocationManager)
            ?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
}
