package com.ixridex.a4client.remote.newbackend.newmethod

import android.annotation.SuppressLint
import com.ixridex.a4client.extensions.toServerError
import com.ixridex.a4client.remote.models.body.PaymentMethod
import com.ixridex.a4client.remote.models.body.TaskFinishBody
import com.ixridex.a4client.remote.newbackend.APIs
import com.ixridex.a4client.ui.Event
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

class SanaRepository(private val api: APIs) {

    /**
     * The lint suppression allows the null posts in the cancellation branches; observers receive
     * null rather than an Event.
     */
    @SuppressLint("NullSafeMutableLiveData")
    suspend fun paymentMethod(orderId: Int, pm: PaymentMethod) = try {
        withContext(Dispatchers.IO) {
            // postValue, not setValue, because this runs on an IO thread rather than the main
            // thread.
            updatePaymentMethod.postValue(Event(Resource.loading()))
            val response = api.handlePaymentMethod(orderId, pm)
            if (!checkIfBearerOk(response)) {
                // cancel() does not stop the lines below, so a result is still posted; withContext
                // then throws CancellationException, which the first catch turns into a null post.
                this.cancel()
            }
            if (response.isSuccessful) {
                updatePaymentMethod.postValue(Event(Resource.success(response.body())))
            } else {
                updatePaymentMethod.postValue(
                    Event(
                        Resource.error(
                            response.errorBody()?.string().toServerError()
                        )
                    )
                )
            }
        }
    } catch (e: CancellationException) {
        // This catch must stay before the Exception catch, since CancellationException is itself
        // an Exception.
        updatePaymentMethod.postValue(null)
    } catch (e: Exception) {
        // Network or parsing failures carry no server error, so the error holds null.
        updatePaymentMethod.postValue(Event(Resource.error(null)))
    }

    @SuppressLint("NullSafeMutableLiveData")
    suspend fun taskFinish(orderId: Int, taskFinishBody: TaskFinishBody) = try {
        withContext(Dispatchers.IO) {
            taskFinish.postValue(Event(Resource.loading()))
            val response = api.taskFinish(orderId, taskFinishBody)
            if (!checkIfBearerOk(response)) {
                // Same cancellation flow as in paymentMethod.
                this.cancel()
            }
            if (response.isSuccessful) {
                taskFinish.postValue(Event(Resource.success(response.body())))
            } else {
                taskFinish.postValue(
                    Event(
                        Resource.error(
                            response.errorBody()?.string().toServerError()
                        )
                    )
                )
            }
        }
    } catch (e: CancellationException) {
        taskFinish.postValue(null)
    } catch (e: Exception) {
        taskFinish.postValue(Event(Resource.error(null)))
    }

    @SuppressLint("NullSafeMutableLiveData")
    suspend fun checkInvoice(orderId: Int) = try {
        withContext(Dispatchers.IO) {
            checkInvoice.postValue(Event(Resource.loading()))
            val response = api.checkInvoice(orderId)
            if (!checkIfBearerOk(response)) {
                // Same cancellation flow as in paymentMethod.
                this.cancel()
            }
            if (response.isSuccessful) {
                checkInvoice.postValue(Event(Resource.success(response.body())))
            } else {
                checkInvoice.postValue(
                    Event(
                        Resource.error(
                            response.errorBody()?.string().toServerError()
                        )
                    )
                )
            }
        }
    } catch (e: CancellationException) {
        checkInvoice.postValue(null)
    } catch (e: Exception) {
        checkInvoice.postValue(Event(Resource.error(null)))
    }

}
