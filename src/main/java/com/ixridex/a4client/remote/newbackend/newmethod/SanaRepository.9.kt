package com.ixridex.a4client.remote.newbackend.newmethod

import com.ixridex.a4client.extensions.toServerError
import com.ixridex.a4client.remote.models.body.CancelQuoteBody
import com.ixridex.a4client.remote.models.body.DefaultCity
import com.ixridex.a4client.remote.models.body.SelectQuote
import com.ixridex.a4client.remote.models.response.City
import com.ixridex.a4client.remote.newbackend.APIs
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel

/**
 * Each call runs on Dispatchers.IO and posts loading, then success or error, to its own holder
 * (putCity, cancelQuote or acceptQuote). After any cancellation the holder receives null.
 */
class SanaRepository @Inject constructor(
    private val api: APIs
) {

    //------------TASK EXECUTORS-------------------------------------

    suspend fun putDefaultCityToServer(city: City) {
        try {
            kotlinx.coroutines.withContext(Dispatchers.IO)
            {
                putCity.postValue(Resource.loading())
                val request = DefaultCity(cityId = city.id)
                val response = api.putDefaultCity(defaultCity = request)
                // A rejected token cancels the scope; the result is still posted,
                // then withContext throws CancellationException.
                if (!checkIfBearerOk(response))
                    cancel()
                if (response.isSuccessful)
                    putCity.postValue(Resource.success(data = city))
                else putCity.postValue(
                    Resource.error(
                        error = response.errorBody()?.string().toServerError(),
                    )
                )
            }
        } catch (throwable: Exception) {
            // Once cancel() has run, withContext rethrows after the block ends, so the result
            // posted inside is then replaced by null. Any other exception, such as a failed
            // connection, posts an error with no server payload.
            when (throwable) {
                is CancellationException -> putCity.postValue(null)
                else -> putCity.postValue(Resource.error(null))
            }
        }

    }

    suspend fun cancelQuote(quoteId: Int) {
        try {
            kotlinx.coroutines.withContext(Dispatchers.IO)
            {
                cancelQuote.postValue(Resource.loading())
                val request = CancelQuoteBody()
                val response = api.cancelQuote(
                    quoteId = quoteId,
                    cancelQuoteBody = request
                )
                // As in putDefaultCityToServer, a rejected token still posts the response, and the
                // catch then posts null.
                if (!checkIfBearerOk(response))
                    cancel()
                if (response.isSuccessful)
                    // The quote id goes with the result so observers can match it to the quote
                    // acted on.
                    cancelQuote.postValue(Resource.success(data = response.body(), id = quoteId))
                else cancelQuote.postValue(
                    Resource.error(
                        error = response.errorBody()?.string().toServerError()
                    )
                )
            }
        } catch (throwable: Exception) {
            when (throwable) {
                is CancellationException -> cancelQuote.postValue(null)
                else -> cancelQuote.postValue(Resource.error(null))
            }
        }
    }

    suspend fun acceptQuote(quoteId: Int) {
        try {
            kotlinx.coroutines.withContext(Dispatchers.IO)
            {
                acceptQuote.postValue(Resource.loading())
                val request = SelectQuote()
                val response = api.acceptQuote(
                    quoteId = quoteId,
                    selectQuote = request
                )
                // Same token rule as cancelQuote, so the accepted result is followed by null.
                if (!checkIfBearerOk(response))
                    cancel()
                if (response.isSuccessful)
                    acceptQuote.postValue(Resource.success(data = response.body(), id = quoteId))
                else acceptQuote.postValue(
                    Resource.error(
                        error = response.errorBody()?.string().toServerError()
                    )
                )
            }
        } catch (throwable: Exception) {
            when (throwable) {
                is CancellationException -> acceptQuote.postValue(null)
                else -> acceptQuote.postValue(Resource.error(null))
            }
        }
    }

}
