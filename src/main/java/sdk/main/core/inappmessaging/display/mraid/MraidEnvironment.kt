/*
 * Gathers SDK, OS, app and ad-tracking details into one record and turns it into JSON. Each
 * default calls CoreProxy when an instance is built, so the values are read at creation time.
 */
package sdk.main.core.inappmessaging.display.mraid

import com.google.gson.Gson
import sdk.main.core.CoreProxy

internal data class MraidEnvironment(
    val version: String = "3.0",
    var sdk: String = CoreProxy.getSdkName(),
    var sdkVersion: String = CoreProxy.getSdkVersion(),
    var sdkVersionCode: Long = CoreProxy.getSDKVersionCode(),
    var platform: String = CoreProxy.getOS(),
    var platformVersion: String = CoreProxy.getOSVersion(),
    var platformVersionCode: Long = CoreProxy.getOSVersionCode(),
    var appId: String = CoreProxy.getPackageName(),
    var ifa: String = CoreProxy.getIFA(),
    var limitAdTracking: Boolean = CoreProxy.isTrackingLimitedEnabled(),
    var coppa: Boolean = CoreProxy.isCoppaEnabled()
) {
    /**
     * Gson writes every property under its Kotlin name, so renaming a property changes the JSON
     * key.
     */
    fun toJSON(): String {
        return Gson().toJson(this)
    }
}
