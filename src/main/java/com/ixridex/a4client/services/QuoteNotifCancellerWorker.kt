/*
 * Worker that removes the order notification whose id arrives as orderId, always reporting
 * success.
 */
package com.ixridex.a4client.services

import android.app.NotificationManager
import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.ixridex.a4client.SanaApp

class QuoteNotifCancellerWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    override fun doWork(): Result {
        // A missing or non-Int orderId becomes -1, and then nothing is cancelled.
        val id = inputData.keyValueMap["orderId"] as? Int ?: -1
        if (id != -1) {
            val manager = SanaApp.AppHelper.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            manager?.cancel(id)
        }
        return Result.success()
    }
}
