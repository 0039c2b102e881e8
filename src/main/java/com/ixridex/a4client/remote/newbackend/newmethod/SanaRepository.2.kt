package com.ixridex.a4client.remote.newbackend.newmethod

import com.ixridex.a4client.database.SanaDatabase
import com.ixridex.a4client.extensions.toAddNewAddressError
import com.ixridex.a4client.remote.models.body.NewAddress
import com.ixridex.a4client.remote.newbackend.APIs
import com.ixridex.a4client.ui.Event
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

// Suspending calls that post a new address and load cities, regions and the pro list,
// each on the IO dispatcher.
class SanaRepository(
        private val api: APIs,
        private val sanaDatabase: SanaDatabase?
) {

    suspend fun postNewAddress(newAddress: NewAddress?) {
        try {
            withContext(Dispatchers.IO) {
                // Loading is posted before the request is sent, so observers see it ahead of any
                // result.
                addAddress.postValue(Event(Resource.loading()))
                val response = api.postAddress(newAddress)
                // A rejected bearer token cancels the call, which ends in the null post below.
                if (!checkIfBearerOk(response)) this@withContext.cancel()
                // cancel() only marks the scope cancelled, so this result is still posted.
                // withContext then throws on exit, and the null post replaces it.
                if (response.isSuccessful)
                    addAddress.postValue(Event(Resource.success(response.body())))
                else
                    addAddress.postValue(Event(Resource.error(response.errorBody()?.string().toAddNewAddressError())))
            }
        } catch (ex: CancellationException) {
            // Caught ahead of Exception because CancellationException is a subclass of it. A
            // cancelled caller also lands here, so the result is null rather than an error
            // resource.
            addAddress.postValue(null)
        } catch (ex: Exception) {
            addAddress.postValue(Event(Resource.error(null)))
        }
    }

    suspend fun getCities() {
        try {
            withContext(Dispatchers.IO) {
                cities.postValue(Resource.loading())
                val response = api.getCities()
                if (!checkIfBearerOk(response)) this@withContext.cancel()
                if (response.isSuccessful)
                    cities.postValue(Resource.success(response.body()))
                else
                    cities.postValue(Resource.error(null))
            }
        } catch (ex: CancellationException) {
            cities.postValue(null)
        } catch (ex: Exception) {
            cities.postValue(Resource.error(null))
        }
    }

    suspend fun getRegions() {
        try {
            withContext(Dispatchers.IO) {
                regions.postValue(Resource.loading())
                // With no database, !! throws and the general catch below posts an error. Regions
                // are requested only for the city read from the DAO.
                val city = sanaDatabase!!.getCityDao().getCity()
                val response = api.getRegions(city.id)
                if (!checkIfBearerOk(response)) this@withContext.cancel()
                if (response.isSuccessful)
                    regions.postValue(Resource.success(response.body()))
                else
                    regions.postValue(Resource.error(null))
            }
        } catch (ex: CancellationException) {
            regions.postValue(null)
        } catch (ex: Exception) {
            regions.postValue(Resource.error(null))
        }
    }

    suspend fun getProList(serviceUUID: String?) {
        try {
            withContext(Dispatchers.IO) {
                proList.postValue(Event(Resource.loading()))
                val response = api.getProList(serviceUUID)
                if (!checkIfBearerOk(response)) this@withContext.cancel()
                if (response.isSuccessful)
                    proList.postValue(Event(Resource.success(response.body())))
                else
                    proList.postValue(Event(Resource.error(null)))
            }
        } catch (ex: CancellationException) {
            proList.postValue(null)
        } catch (ex: Exception) {
            proList.postValue(Event(Resource.error(null)))
        }
    }

}
