package com.ixridex.a4client.services

import android.util.Log

import com.google.firebase.messaging.FirebaseMessagingService

import io.adtrace.sdk.AdTrace

class FCMTokenListenerService : FirebaseMessagingService() {
    /**
     * Firebase calls this when it issues a new registration token. The token goes to AdTrace and
     * is never logged.
     */
    override fun onNewToken(refreshedToken: String) {
        Log.d("FCMTokenListenerService", "Refreshed token received")
        AdTrace.setPushToken(refreshedToken, applicationContext)
    }
}
