/*
 * Exposes measurement registration calls as asynchronous results. Each supported method starts a
 * job in a coroutine scope built on the shared worker dispatcher, passes the started job to
 * O1_2.b, and returns what that call gives back. Every job is given this manager. Three operations
 * are supported, and the other four throw at once.
 */
package measurement

import jobs.UriEventJob

import platform.MeasurementService

import app.coroutine.SuspendDispatchLambda

import requests.DeletionRequest
import requests.SourceRegistrationRequest
import requests.WebSourceRegistrationRequest
import requests.WebTriggerRegistrationRequest

import concurrency.CoroutineLaunch
import concurrency.WorkerDispatchers

import android.net.Uri
import android.view.InputEvent

import com.google.android.gms.internal.measurement.O1_2

import futures.FutureResult

import tasks.UriTask

class MeasurementManager(
    @JvmField val client: MeasurementService,
) {
    /**
     * This uses the same launch pattern as the other supported calls. Only the job differs: here
     * it is a SuspendDispatchLambda that holds this manager.
     */
    fun getMeasurementApiStatus(): FutureResult {
        return O1_2.b(CoroutineLaunch.startAsync(CoroutineLaunch.scopeOf(WorkerDispatchers.shared), SuspendDispatchLambda(this, 1, null)))
    }

    fun registerSourceWithEvent(
        attributionSource: Uri,
        event: InputEvent?,
    ): FutureResult {
        // The nullable event goes to the job as is, along with the source URI.
        return O1_2.b(CoroutineLaunch.startAsync(CoroutineLaunch.scopeOf(WorkerDispatchers.shared), UriEventJob(this, attributionSource, event, null, 4)))
    }

    fun registerTrigger(trigger: Uri): FutureResult {
        return O1_2.b(CoroutineLaunch.startAsync(CoroutineLaunch.scopeOf(WorkerDispatchers.shared), UriTask(this, trigger, null, 2)))
    }

    fun registerSource(request: SourceRegistrationRequest): FutureResult {
        // Not supported: always throws.
        throw NullPointerException()
    }

    fun registerWebTrigger(request: WebTriggerRegistrationRequest): FutureResult {
        // Not supported: always throws.
        throw NullPointerException()
    }

    fun registerWebSource(request: WebSourceRegistrationRequest): FutureResult {
        // Not supported: always throws.
        throw NullPointerException()
    }

    fun deleteRegistrations(deletionRequest: DeletionRequest): FutureResult {
        // Not supported: always throws.
        throw NullPointerException()
    }
}
