package com.ixridex.a4client.remote.newbackend.newmethod

import com.ixridex.a4client.database.SanaDatabase
import com.ixridex.a4client.remote.models.body.TransactionBody
import com.ixridex.a4client.remote.newbackend.APIs
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

// Loaders for addresses, assets and transactions. Each posts a loading state, then success or error;
// a cancelled request posts null instead.
class SanaRepository(
    private val api: APIs,
    private val sanaDatabase: SanaDatabase?
) {
    suspend fun getAddresses() {
        try {
            withContext(Dispatchers.IO) {
                addresses.postValue(Resource.loading())
                // A null sanaDatabase throws here, and the generic catch posts an error.
                val response = api.getAddresses(sanaDatabase!!.cityDao.city.id)
                // cancel() does not return early. It only marks this scope cancelled, and
                // withContext then throws CancellationException on exit, which the catch below
                // turns into a null post.
                if (!this@SanaRepository.checkIfBearerOk(response)) cancel()
                // A null body makes !! throw, which also ends as an error post.
                if (response.isSuccessful) addresses.postValue(Resource.success(response.body()!!.toMutableList()))
                else addresses.postValue(Resource.error(null))
            }
        } catch (e: CancellationException) {
            // This catch must come before the Exception one, because CancellationException is
            // itself an Exception. On the JVM, the coroutine cancellation type is this
            // java.util.concurrent class.
            addresses.postValue(null)
        } catch (e: Exception) {
            addresses.postValue(Resource.error(null))
        }
    }

    suspend fun getAssets() {
        try {
            withContext(Dispatchers.IO) {
                assets.postValue(Resource.loading())
                val response = api.getAssets()
                if (!this@SanaRepository.checkIfBearerOk(response)) cancel()
                if (response.isSuccessful) assets.postValue(Resource.success(response.body()))
                else assets.postValue(Resource.error(null))
            }
        } catch (e: CancellationException) {
            assets.postValue(null)
        } catch (e: Exception) {
            assets.postValue(Resource.error(null))
        }
    }

    suspend fun getTransactions(body: TransactionBody?) {
        try {
            withContext(Dispatchers.IO) {
                transactions.postValue(Resource.loading())
                val response = api.getTransactions(body)
                if (!this@SanaRepository.checkIfBearerOk(response)) cancel()
                if (response.isSuccessful) transactions.postValue(Resource.success(response.body()))
                else transactions.postValue(Resource.error(null))
            }
        } catch (e: CancellationException) {
            transactions.postValue(null)
        } catch (e: Exception) {
            transactions.postValue(Resource.error(null))
        }
    }
}
