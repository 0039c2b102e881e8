/*
 * Receives SMS Retriever broadcasts and passes the first run of digits in the message to
 * otpListener, which a caller must set beforehand; with no listener the code is dropped. Any
 * status other than SUCCESS is ignored, and so is a message without digits.
 */
package com.ixridex.a4client.services

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

import java.util.regex.Pattern

class SMSReceiver : BroadcastReceiver() {
    var otpListener: OtpListener? = null

    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            //retrieve the SMS message received
            val extras = intent.extras!!
            val status: Status = extras.get(SmsRetriever.EXTRA_STATUS) as Status
            when (status.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    // Get SMS message contents
                    val message = extras[SmsRetriever.EXTRA_SMS_MESSAGE] as String?
                    if (message != null) {
                        // Only the first match is taken: "Code 48213, valid 2 min" yields 48213,
                        // but a digit placed before the code would win.
                        val pattern = Pattern.compile("\\d+")
                        val matcher = pattern.matcher(message)
                        if (matcher.find()) {
                            val code = matcher.group()
                            if (otpListener != null) {
                                otpListener!!.onCodeReceived(code)
                            }
                        }
                    }
                }
            }
        }
    }

    interface OtpListener {
        fun onCodeReceived(message: String?)
    }
}
