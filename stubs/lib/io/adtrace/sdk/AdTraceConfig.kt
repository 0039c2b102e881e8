// Stand-in for the AdTrace attribution SDK (io.adtrace.sdk, not served): the settings the app hands to
// AdTrace.onCreate.
package io.adtrace.sdk

import android.content.Context

class AdTraceConfig(val context: Context, val appToken: String, val environment: String) {

    var secretId: Long = 0
        private set
    var appSecret: LongArray = LongArray(4)
        private set

    fun setAppSecret(secretId: Long, info1: Long, info2: Long, info3: Long, info4: Long) {
        this.secretId = secretId
        this.appSecret = longArrayOf(info1, info2, info3, info4)
    }

    fun isValid(): Boolean = appToken.isNotEmpty() &&
            (environment == ENVIRONMENT_SANDBOX || environment == ENVIRONMENT_PRODUCTION)

    companion object {
        const val ENVIRONMENT_SANDBOX = "sandbox"
        const val ENVIRONMENT_PRODUCTION = "production"
    }
}
