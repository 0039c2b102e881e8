// Stand-in for the AdTrace attribution SDK (io.adtrace.sdk, not served): callback of AdTrace.getGoogleAdId.
package io.adtrace.sdk

interface OnDeviceIdsRead {
    fun onGoogleAdIdRead(googleAdId: String?)
}
