package app.sms

import android.app.Activity
import android.content.Context

/**
 * One SMS flow's state: the context the receivers are registered on, the activity that opens the
 * consent screen, the two receivers, and the continuation that takes the flow's result.
 */
class SmsSession(
    val mContext: Context,
    var mActivity: Activity? = null,
) {
    var mSmsBroadcastReceiver: SmsRetrieverReceiver? = null
    var mSmsConsentBroadcastReceiver: SmsRetrieverReceiver? = null
    var pendingContinuation: ((Result<Any?>) -> Unit)? = null
}
