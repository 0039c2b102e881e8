/*
 * Fetches the device's Firebase push token and, if it differs from the stored one, passes it to
 * AdTrace and posts it to the server. The token is stored only after a successful response with a
 * body. An unsuccessful call or a thrown error asks WorkManager to retry.
 */
package com.ixridex.a4client.workmanager

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.google.firebase.messaging.FirebaseMessaging
import ga.TokenRequest
import io.adtrace.sdk.AdTrace
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.tasks.await
import prefs.AppPreferences
import com.ixridex.a4client.remote.ApiFactory as ApiClient
import retrofit2.awaitResponse

class SendFCMTokenWorker(val context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {
    override suspend fun doWork(): Result {
        return try {
            val task = FirebaseMessaging.getInstance().token
            val token: String? = task.await()
            if(token != null && token.isNotEmpty()) {

                val savedToken = AppPreferences.getFcmToken()
                // An unchanged token skips both AdTrace and the network call, so repeated runs
                // cost nothing.
                if(savedToken == token) {
                    return Result.success()
                }
                AdTrace.setPushToken(token, context)

                val call = ApiClient.api.sendFcmToken(TokenRequest(token, "", ""))
                val result = call.awaitResponse()
                if (result.isSuccessful && result.body() != null) {
                    AppPreferences.setFcmToken(token)
                    Result.success()
                } else {
                    // "false" marks the token as not sent
                    AppPreferences.setFcmToken("false")
                    Log.e("CoroutineWorker", "call failure")
                    Result.retry()
                }
            } else {
                AppPreferences.setFcmToken("false")
                Log.e("CoroutineWorker", "token is null or empty")
                // A missing token ends the work for good instead of retrying.
                Result.failure()
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown so WorkManager can stop the coroutine rather than seeing it
            // as a retry.
            if (e is CancellationException) throw e
            Log.e("CoroutineWorker", "error" + e.message)
            Result.retry()
        }
    }
}
