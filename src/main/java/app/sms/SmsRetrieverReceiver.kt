/*
 * Completes the session's pending continuation from an SMS_RETRIEVED broadcast, for either the
 * consent flow or the retriever flow started by SmsRetrieverCallback. Each branch first
 * unregisters and clears the session's receiver for its flow, then reads EXTRA_STATUS. A nonzero
 * code fails the continuation, and code 15 gets a timeout message. On success the consent branch
 * launches the consent intent on the owner's activity, while the retriever branch succeeds with
 * the SMS text. Each path ends in a single invoke of pendingContinuation, guarded against
 * IllegalStateException, or in startActivityForResult.
 */
package app.sms

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.Status

/** Receives SMS Retriever broadcasts; [kind] 0 handles the user consent flow, any other value the retriever flow. */
class SmsRetrieverReceiver(
    val owner: SmsSession,
    val kind: Int,
) : BroadcastReceiver() {

    /**
     * Broadcasts with any other action are ignored in both branches, and the continuation stays
     * pending.
     */
    override fun onReceive(context: Context, intent: Intent) {
        when (kind) {
            0 -> {
                if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED" == intent.action) {
                    // Teardown happens before any status check, so the receiver is removed on
                    // success, on failure and for malformed intents alike.
                    val consentReceiver = owner.mSmsConsentBroadcastReceiver
                    if (consentReceiver != null) {
                        try {
                            owner.mContext.unregisterReceiver(consentReceiver)
                        } catch (e: Exception) {
                        }
                        owner.mSmsConsentBroadcastReceiver = null
                    }
                    if (intent.extras != null) {
                        val extras = intent.extras!!
                        if (extras.containsKey("com.google.android.gms.auth.api.phone.EXTRA_STATUS")) {
                            val statusExtras = intent.extras!!
                            // The cast expects EXTRA_STATUS to hold a Status; a value of another
                            // type throws ClassCastException, and nothing here catches it.
                            val status = statusExtras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS") as Status
                            val statusCode = status.statusCode
                            // Code 0 is success. Any other code fails the continuation: 15 gets
                            // the timeout message and other codes are reported with their number,
                            // so code 13 yields "ConsentBroadcastReceiver failed with status code:
                            // 13".
                            if (statusCode != 0) {
                                if (statusCode != 15) {
                                    val message = "ConsentBroadcastReceiver failed with status code: $statusCode"
                                    try {
                                        // Invoking may throw IllegalStateException. It is caught
                                        // and discarded so that onReceive returns normally, and
                                        // each completion below follows the same pattern.
                                        owner.pendingContinuation?.invoke(Result.failure(Exception(message)))
                                        return
                                    } catch (e: IllegalStateException) {
                                        e.toString()
                                        return
                                    }
                                }
                                try {
                                    owner.pendingContinuation?.invoke(Result.failure(Exception("ConsentBroadcastReceiver Timeout")))
                                    return
                                } catch (e: IllegalStateException) {
                                    e.toString()
                                    return
                                }
                            }
                            try {
                                // On success this branch does not complete the continuation
                                // itself; it launches the consent screen and the continuation
                                // stays pending.
                                val consentIntent = statusExtras.getParcelable<Intent>("com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT")
                                if (consentIntent != null) {
                                    val activity = owner.mActivity
                                    if (activity != null) {
                                        // Request code for the user consent screen.
                                        activity.startActivityForResult(consentIntent, 11101)
                                        return
                                    }
                                }
                                // Reached when the consent intent extra is missing or the session
                                // has no activity.
                                try {
                                    owner.pendingContinuation?.invoke(Result.failure(Exception("ConsentBroadcastReceiver error: Can't start consent intent. consentIntent or mActivity is null")))
                                    return
                                } catch (e: IllegalStateException) {
                                    e.toString()
                                    return
                                }
                            } catch (e: ActivityNotFoundException) {
                                val message = "ConsentBroadcastReceiver error: $e"
                                try {
                                    owner.pendingContinuation?.invoke(Result.failure(Exception(message)))
                                    return
                                } catch (stateError: IllegalStateException) {
                                    stateError.toString()
                                    return
                                }
                            }
                        }
                    }
                    // Reached when the intent has no extras or no EXTRA_STATUS key.
                    try {
                        owner.pendingContinuation?.invoke(Result.failure(Exception("ConsentBroadcastReceiver failed with no status code")))
                    } catch (e: IllegalStateException) {
                        e.toString()
                    }
                }
            }

            else -> {
                // This branch mirrors the consent branch but tears down the retriever receiver,
                // and on success it completes with the message text instead of opening any UI.
                if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED" == intent.action) {
                    val smsReceiver = owner.mSmsBroadcastReceiver
                    if (smsReceiver != null) {
                        try {
                            owner.mContext.unregisterReceiver(smsReceiver)
                        } catch (e: Exception) {
                        }
                        owner.mSmsBroadcastReceiver = null
                    }
                    if (intent.extras != null) {
                        val extras = intent.extras!!
                        if (extras.containsKey("com.google.android.gms.auth.api.phone.EXTRA_STATUS")) {
                            val statusExtras = intent.extras!!
                            val status = statusExtras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS") as Status
                            val statusCode = status.statusCode
                            if (statusCode != 0) {
                                if (statusCode != 15) {
                                    // Failure messages in this branch add a hint about the app
                                    // signature, so code 13 yields "SMS Retriever API failed with
                                    // status code: 13, check if SMS contains correct app
                                    // signature".
                                    val message = "SMS Retriever API failed with status code: $statusCode, check if SMS contains correct app signature"
                                    try {
                                        owner.pendingContinuation?.invoke(Result.failure(Exception(message)))
                                        return
                                    } catch (e: IllegalStateException) {
                                        e.toString()
                                        return
                                    }
                                }
                                try {
                                    owner.pendingContinuation?.invoke(Result.failure(Exception("SMS Retriever API timed out, check if SMS contains correct app signature")))
                                    return
                                } catch (e: IllegalStateException) {
                                    e.toString()
                                    return
                                }
                            }
                            // A success status without an EXTRA_SMS_MESSAGE string still fails, so
                            // Result.success is only sent with a non-null message.
                            val message = statusExtras.getString("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE")
                            if (message != null) {
                                try {
                                    owner.pendingContinuation?.invoke(Result.success(message))
                                    return
                                } catch (e: IllegalStateException) {
                                    e.toString()
                                    return
                                }
                            }
                            try {
                                owner.pendingContinuation?.invoke(Result.failure(Exception("Retrieved SMS is null, check if SMS contains correct app signature")))
                                return
                            } catch (e: IllegalStateException) {
                                e.toString()
                                return
                            }
                        }
                    }
                    // This is the same fallback as in the consent branch, used when the extras or
                    // the status key are missing.
                    try {
                        owner.pendingContinuation?.invoke(Result.failure(Exception("SMS Retriever API failed with no status code, check if SMS contains correct app signature")))
                    } catch (e: IllegalStateException) {
                        e.toString()
                    }
                }
            }
        }
    }
}
