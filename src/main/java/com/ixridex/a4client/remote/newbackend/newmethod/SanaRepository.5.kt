package com.ixridex.a4client.remote.newbackend.newmethod

import com.ixridex.a4client.database.SanaDatabase
import com.ixridex.a4client.remote.models.response.City
import com.ixridex.a4client.remote.newbackend.APIs
import com.ixridex.a4client.remote.newbackend.models.ProfileResponse
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

class SanaRepository(
    internal val api: APIs,
    private val sanaDatabase: SanaDatabase?
) {

    /**
     * Posts loading first, then success with the body, error for an unsuccessful reply or any
     * thrown exception, or null when cancelled.
     */
    suspend fun getOrderHistoryOngoing(url: String) {
        try {
            withContext(Dispatchers.IO) {
                orderHistoryOnGoing.postValue(Resource.loading())
                val response = api.getOrders(url)
                // cancel() only marks this block's job cancelled, so the lines below still run;
                // withContext then ends with CancellationException, which the first catch handles.
                if (!checkIfBearerOk(response)) cancel()
                if (response.isSuccessful) {
                    orderHistoryOnGoing.postValue(Resource.success(response.body()))
                } else {
                    orderHistoryOnGoing.postValue(Resource.error(null))
                }

            }
        } catch (ce: CancellationException) {
            // Keep this catch before the Exception one, since CancellationException is an
            // IllegalStateException. Null here means cancelled rather than failed.
            orderHistoryOnGoing.postValue(null)
        } catch (ex: Exception) {
            orderHistoryOnGoing.postValue(Resource.error(null))
        }
    }

    suspend fun getOrderHistoryPast(url: String) {
        try {
            withContext(Dispatchers.IO) {
                orderHistoryPast.postValue(Resource.loading())
                val response = api.getOrders(url)
                if (!checkIfBearerOk(response)) cancel()
                if (response.isSuccessful) {
                    orderHistoryPast.postValue(Resource.success(response.body()))
                } else {
                    orderHistoryPast.postValue(Resource.error(null))
                }

            }
        } catch (ce: CancellationException) {
            orderHistoryPast.postValue(null)
        } catch (ex: Exception) {
            orderHistoryPast.postValue(Resource.error(null))
        }
    }

    suspend fun getOrderDetails(orderId: Int) {
        try {
            withContext(Dispatchers.IO) {
                orderDetails.postValue(Resource.loading())
                val response = api.getOrderDetails(orderId)
                if (!checkIfBearerOk(response)) cancel()
                if (response.isSuccessful) {
                    orderDetails.postValue(Resource.success(response.body()))
                } else {
                    orderDetails.postValue(Resource.error(null))
                }
            }
        } catch (ce: CancellationException) {
            orderDetails.postValue(null)
        } catch (ex: Exception) {
            orderDetails.postValue(Resource.error(null))
        }
    }

    suspend fun insertCity(city: City) {
        withContext(Dispatchers.IO) {
            try {
                // A null database or DAO skips the insert without error.
                sanaDatabase?.getCityDao()?.insertCity(city)
            } catch (ex: Exception) {
                // database errors are ignored
            }
        }
    }

    suspend fun insertProfile(userProfile: ProfileResponse) {
        withContext(Dispatchers.IO) {
            try {
                sanaDatabase?.getProfileDao()?.insertProfile(userProfile)
            } catch (ex: Exception) {
                // database errors are ignored
            }
        }
    }
}
