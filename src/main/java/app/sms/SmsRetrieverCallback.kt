/*
 * Dispatches incoming channel messages to SMS verification operations on a shared SmsSession,
 * answering each through the TaggedValue reply. Signature lookup and receiver teardown build a
 * one-element list and send it at once; if they throw, the list returned by k2_2.a is sent
 * instead. The retriever, consent and phone hint flows store a ResultContinuation in the session's
 * pendingContinuation, and the first two also register a SmsRetrieverReceiver before starting a
 * Play services call. That receiver later completes the continuation. Because pendingContinuation
 * is a single field shared with the receiver, starting any of these flows replaces the
 * continuation of an earlier one.
 */
package app.sms

import android.content.IntentFilter
import callbacks.SessionCallback
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.internal.measurement.O1_2
import com.google.android.gms.internal.measurement.k2_2
import app.config.TaggedValue
import messaging.SmsListener
import tasks.TaskListenerAdapter

/**
 * Message handler; [kind] selects the call: 0 returns the first app signature, 1 starts the SMS retriever,
 * 2 starts the user consent flow, 3 and 4 stop the receivers, any other value requests a phone number hint.
 */
class SmsRetrieverCallback(
    val owner: SmsSession,
    val kind: Int,
) : SmsListener {
    /**
     * Only the consent flow reads arguments from message. The reply is either sent here or handed
     * to a continuation that is completed later.
     */
    override fun transform(message: Any?, reply: TaggedValue) {
        when (kind) {
            0 -> {
                val list: List<Any?> = try {
                    val signatures = AppSignatureHelper(owner.mContext).getAppSignatures()
                    // An empty signature list yields null here, which becomes an empty string, so
                    // a device with no signatures answers [""] rather than an empty list.
                    val signature = if (signatures.size > 0) signatures[0] else null
                    listOf(signature ?: "")
                } catch (e: Throwable) {
                    k2_2.a(e)
                }
                reply.encodeAndSend(list)
            }

            1 -> {
                // The tag 1 marks this as the retriever flow's continuation; nothing is sent
                // through reply in this branch.
                val cont = ResultContinuation(1, reply)
                // Both existing receivers are torn down before a new flow starts, so an older
                // listener cannot complete the new continuation. Unregister errors, such as for a
                // receiver that is already unregistered, are swallowed and the field is still
                // cleared.
                val smsReceiver = owner.mSmsBroadcastReceiver
                if (smsReceiver != null) {
                    try {
                        owner.mContext.unregisterReceiver(smsReceiver)
                    } catch (e: Exception) {
                    }
                    owner.mSmsBroadcastReceiver = null
                }
                val consentReceiver = owner.mSmsConsentBroadcastReceiver
                if (consentReceiver != null) {
                    try {
                        owner.mContext.unregisterReceiver(consentReceiver)
                    } catch (e: Exception) {
                    }
                    owner.mSmsConsentBroadcastReceiver = null
                }
                // The continuation is stored before the receiver is registered and the retriever
                // started, so it is already in place when a broadcast arrives and reads
                // pendingContinuation.
                owner.pendingContinuation = cont
                // Kind 1 routes broadcasts to the receiver's retriever branch, which completes
                // with the SMS text.
                owner.mSmsBroadcastReceiver = SmsRetrieverReceiver(owner, 1)
                val filter = IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                O1_2.A(owner.mContext, owner.mSmsBroadcastReceiver, filter, "com.google.android.gms.auth.api.phone.permission.SEND")
                // The returned task is not observed; the outcome arrives only as a broadcast
                // handled by the receiver.
                SmsRetriever.getClient(owner.mContext).startSmsRetriever()
            }

            2 -> {
                // The first list element is the sender number passed to startSmsUserConsent.
                val phone = (message as List<Any?>)[0] as String?
                val cont = ResultContinuation(2, reply)
                val smsReceiver = owner.mSmsBroadcastReceiver
                if (smsReceiver != null) {
                    try {
                        owner.mContext.unregisterReceiver(smsReceiver)
                    } catch (e: Exception) {
                    }
                    owner.mSmsBroadcastReceiver = null
                }
                val consentReceiver = owner.mSmsConsentBroadcastReceiver
                if (consentReceiver != null) {
                    try {
                        owner.mContext.unregisterReceiver(consentReceiver)
                    } catch (e: Exception) {
                    }
                    owner.mSmsConsentBroadcastReceiver = null
                }
                owner.pendingContinuation = cont
                // Kind 0 routes broadcasts to the receiver's consent branch, which opens the
                // consent screen instead of reading the SMS.
                owner.mSmsConsentBroadcastReceiver = SmsRetrieverReceiver(owner, 0)
                val filter = IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                O1_2.A(owner.mContext, owner.mSmsConsentBroadcastReceiver, filter, "com.google.android.gms.auth.api.phone.permission.SEND")
                SmsRetriever.getClient(owner.mContext).startSmsUserConsent(phone)
            }

            // Kinds 3 and 4 each unregister and clear one receiver and reply [null].
            // pendingContinuation is left in place, so a flow stopped this way is not answered by
            // its receiver.
            3 -> {
                val list: List<Any?> = try {
                    val smsReceiver = owner.mSmsBroadcastReceiver
                    if (smsReceiver != null) {
                        try {
                            owner.mContext.unregisterReceiver(smsReceiver)
                        } catch (e: Exception) {
                        }
                        owner.mSmsBroadcastReceiver = null
                    }
                    listOf(null)
                } catch (e: Throwable) {
                    k2_2.a(e)
                }
                reply.encodeAndSend(list)
            }

            4 -> {
                val list: List<Any?> = try {
                    val consentReceiver = owner.mSmsConsentBroadcastReceiver
                    if (consentReceiver != null) {
                        try {
                            owner.mContext.unregisterReceiver(consentReceiver)
                        } catch (e: Exception) {
                        }
                        owner.mSmsConsentBroadcastReceiver = null
                    }
                    listOf(null)
                } catch (e: Throwable) {
                    k2_2.a(e)
                }
                reply.encodeAndSend(list)
            }

            else -> {
                // The success listener wraps SessionCallback(owner, 3) and the failure listener
                // wraps this continuation, so only a failure reaches the continuation directly
                // from here.
                val cont = ResultContinuation(0, reply)
                owner.pendingContinuation = cont
                val request = GetPhoneNumberHintIntentRequest.builder().build()
                val task = Identity.getSignInClient(owner.mContext).getPhoneNumberHintIntent(request)
                task.addOnSuccessListener(TaskListenerAdapter(SessionCallback(owner, 3), 2))
                task.addOnFailureListener(TaskListenerAdapter(cont, 3))
            }
        }
    }
}
