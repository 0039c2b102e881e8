package com.ixridex.a4client.remote.newbackend.newmethod

import android.content.Context
import androidx.annotation.AnyThread
import com.ixridex.a4client.database.SanaDatabase
import com.ixridex.a4client.remote.newbackend.APIs
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

/**
 * Suspending fetches that post their results to live data: home data, search,
 * city deletion, profile loading and profile updates.
 */

class SanaRepository(application: Context) {

    private val api: APIs = RetroClient(application).getA4Client()
    /**
     * The !! makes construction throw if getInstance returns null.
     */
    private val sanaDatabase: SanaDatabase? = SanaDatabase.getInstance(application)!!

    suspend fun getHomeData(cityId: Int) {
        // The CancellationException handler must stay before the Exception handler because it is a
        // subclass and would otherwise be reported as an error.
        try {
            withContext(Dispatchers.IO) {
                // postValue is used because this runs on an IO thread. Loading is posted before
                // the request so observers see it first.
                homeData.postValue(Resource.loading())
                val homeDataResponse = api.getHomeData(cityId)
                if (!checkIfBearerOk(homeDataResponse))
                    // Cancelling here does not stop this block, so a success or error is still
                    // posted. withContext then throws CancellationException on return, and the
                    // catch below posts null over it.
                    this.cancel()
                if (homeDataResponse.isSuccessful)
                    homeData.postValue(Resource.success(homeDataResponse.body()))
                else {
                    homeData.postValue(Resource.error(null))
                }
            }
        } catch (e: CancellationException) {
            // Null, not an error, marks a cancelled fetch, including the bearer check above.
            homeData.postValue(null)
        } catch (e: Exception) {
            homeData.postValue(Resource.error(null))
        }
    }


    suspend fun searchQuery(cityId: Int, q: String) {
        try {
            withContext(Dispatchers.IO) {
                searchResults.postValue(Resource.loading())
                val homeData = api.getSearchResults(cityId, q)
                if (!checkIfBearerOk(homeData))
                    this.cancel()
                if (homeData.isSuccessful)
                    searchResults.postValue(Resource.success(homeData.body()))
                else {
                    searchResults.postValue(Resource.error(null))
                }
            }
        } catch (e: CancellationException) {
            searchResults.postValue(null)
        } catch (e: Exception) {
            searchResults.postValue(Resource.error(null))
        }
    }


    /**
     * Safe to call from any thread because the work switches to Dispatchers.IO.
     */
    @AnyThread
    suspend fun deleteCity() {
        withContext(Dispatchers.IO) {
            try {
                // Failures are swallowed, so callers get no signal that nothing was deleted.
                sanaDatabase?.cityDao?.deleteAll()
            } catch (e: Exception) {

            }
        }
    }


    suspend fun getProfile() {
        try {
            withContext(Dispatchers.IO) {
                profileLiveData.postValue(Resource.loading())
                val profile = api.getProfile()
                if (!checkIfBearerOk(profile))
                    this.cancel()
                if (profile.isSuccessful)
                    profileLiveData.postValue(Resource.success(profile.body()))
                else {
                    profileLiveData.postValue(Resource.error(null))
                }
            }
        } catch (e: CancellationException) {
            profileLiveData.postValue(null)
        } catch (e: Exception) {
            profileLiveData.postValue(Resource.error(null))
        }
    }


    suspend fun updateProfile(map: HashMap<String, Any?>?) {
        try {
            withContext(Dispatchers.IO) {
                updateProfile.postValue(Resource.loading())
                val baseResponse = api.updateProfile(map)
                if (!checkIfBearerOk(baseResponse))
                    this.cancel()
                if (baseResponse.isSuccessful)
                    updateProfile.postValue(Resource.success(baseResponse.body()))
                else {
                    updateProfile.postValue(Resource.error(null))
                }
            }
        } catch (e: CancellationException) {
            updateProfile.postValue(null)
        } catch (e: Exception) {
            updateProfile.postValue(Resource.error(null))
        }
    }

}
