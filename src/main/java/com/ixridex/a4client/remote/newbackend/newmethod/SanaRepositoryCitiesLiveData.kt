/*
 * Returns a fresh MediatorLiveData for city lists on each call; it starts empty and can have
 * sources added later.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.models.response.City
import com.ixridex.a4client.remote.newbackend.models.ServerError

internal object SanaRepositoryCitiesLiveData : () -> MediatorLiveData<Resource<List<City>, ServerError>> {
    override fun invoke(): MediatorLiveData<Resource<List<City>, ServerError>> {
        return MediatorLiveData()
    }
}
