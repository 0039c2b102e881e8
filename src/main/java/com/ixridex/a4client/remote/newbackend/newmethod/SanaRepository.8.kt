package com.ixridex.a4client.remote.newbackend.newmethod

import com.ixridex.a4client.extensions.toServerError
import com.ixridex.a4client.remote.models.body.PaymentBody
import com.ixridex.a4client.remote.newbackend.APIs
import com.ixridex.a4client.remote.newbackend.models.UserBody
import com.ixridex.a4client.ui.Event
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

// Suspending calls that update the user name, charge credit through Mellat and
// Saman, and fetch scores, each posting its loading, success or error state to
// the matching LiveData.
class SanaRepository(private val api: APIs) {

    suspend fun updateName(userBody: UserBody) {
        // The CancellationException catch must stay before the Exception one: it is a subclass of
        // Exception, so the broader catch would otherwise take it and post an error instead of
        // clearing.
        try {
            withContext(Dispatchers.IO) {

                // Posted before the request starts, so observers see loading for the whole call.
                updateName.postValue(Event(Resource.loading()))

                val response = api.updateUser(userBody)
                val bearer = checkIfBearerOk(response)
                // A cancelled scope makes withContext end with a CancellationException,
                // which clears the LiveData below.
                if (!bearer) {
                    this.cancel()
                }

                // cancel() does not stop this block. The non-suspending code below still runs and
                // posts a result, and the cancellation only surfaces when withContext returns.
                if (response.isSuccessful) {
                    updateName.postValue(Event(Resource.success(response.body())))

                } else {
                    // errorBody() may be null, and toServerError is called on the nullable string
                    // as it is.
                    updateName.postValue(
                        Event(
                            Resource.error(
                                response.errorBody()?.string().toServerError()
                            )
                        )
                    )
                }

            }
        } catch (e: CancellationException) {
            // postValue keeps only the latest pending value, so this null may replace the result
            // posted just before the cancellation surfaced.
            updateName.postValue(null)
        } catch (e: Exception) {
            // Failures thrown by the request end up here, so the error carries no server message.
            updateName.postValue(Event(Resource.error(null)))
        }
    }

    /**
     * Same flow as updateName, but the states go to chargeCreditMellat.
     */
    suspend fun chargeCreditMellat(paymentBody: PaymentBody) {
        try {
            withContext(Dispatchers.IO) {

                chargeCreditMellat.postValue(Event(Resource.loading()))

                val response = api.chargeCreditMellat(paymentBody)
                val bearer = checkIfBearerOk(response)
                if (!bearer) {
                    this.cancel()
                }

                if (response.isSuccessful) {
                    chargeCreditMellat.postValue(Event(Resource.success(response.body())))

                } else {
                    chargeCreditMellat.postValue(
                        Event(
                            Resource.error(
                                response.errorBody()?.string().toServerError()
                            )
                        )
                    )
                }

            }
        } catch (e: CancellationException) {
            chargeCreditMellat.postValue(null)
        } catch (e: Exception) {
            chargeCreditMellat.postValue(Event(Resource.error(null)))
        }
    }

    /**
     * Same flow as updateName, but the states go to chargeCreditSaman.
     */
    suspend fun chargeCreditSaman(paymentBody: PaymentBody) {
        try {
            withContext(Dispatchers.IO) {

                chargeCreditSaman.postValue(Event(Resource.loading()))

                val response = api.chargeCreditSaman(paymentBody)
                val bearer = checkIfBearerOk(response)
                if (!bearer) {
                    this.cancel()
                }

                if (response.isSuccessful) {
                    chargeCreditSaman.postValue(Event(Resource.success(response.body())))

                } else {
                    chargeCreditSaman.postValue(
                        Event(
                            Resource.error(
                                response.errorBody()?.string().toServerError()
                            )
                        )
                    )
                }

            }
        } catch (e: CancellationException) {
            chargeCreditSaman.postValue(null)
        } catch (e: Exception) {
            chargeCreditSaman.postValue(Event(Resource.error(null)))
        }
    }

    /**
     * Same flow as updateName, but the states go to scores.
     */
    suspend fun getScores(serviceUUID: String) {
        try {
            withContext(Dispatchers.IO) {

                scores.postValue(Event(Resource.loading()))

                val response = api.getScoresAsync(serviceUUID)
                val bearer = checkIfBearerOk(response)
                if (!bearer) {
                    this.cancel()
                }

                if (response.isSuccessful) {
                    scores.postValue(Event(Resource.success(response.body())))

                } else {
                    scores.postValue(
                        Event(
                            Resource.error(
                                response.errorBody()?.string().toServerError()
                            )
                        )
                    )
                }

            }
        } catch (e: CancellationException) {
            scores.postValue(null)
        } catch (e: Exception) {
            scores.postValue(Event(Resource.error(null)))
        }
    }


}
