/*
 * Each call returns a fresh MediatorLiveData whose success type is a List of Region, with
 * ServerError.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.models.response.Region
import com.ixridex.a4client.remote.newbackend.models.ServerError

internal val RegionsLiveDataFactory = {
    MediatorLiveData<Resource<List<Region>, ServerError>>()
}
