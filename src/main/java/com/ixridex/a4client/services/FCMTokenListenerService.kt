package com.ixridex.a4client.services

import android.util.Log

import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.google.firebase.messaging.FirebaseMessagingService
import com.ixridex.a4client.workmanager.SendFCMTokenWorker

import io.adtrace.sdk.AdTrace

open class FCMTokenListenerService : FirebaseMessagingService() {
    /**
     * Firebase calls this when it issues a new registration token. The token goes to AdTrace and,
     * through SendFCMTokenWorker, to the server; it is never logged.
     */
    override fun onNewToken(refreshedToken: String) {
        Log.d("FCMTokenListenerService", "Refreshed token received")
        AdTrace.setPushToken(refreshedToken, applicationContext)
        WorkManager.getInstance(applicationContext).enqueue(OneTimeWorkRequest.from(SendFCMTokenWorker::class.java))
    }
}
