/*
 * Each call returns a fresh MediatorLiveData, holding no value yet, typed for Resource of
 * ProfileResponse and ServerError.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.newbackend.models.ProfileResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError

internal val ProfileLiveDataFactory = {
    MediatorLiveData<Resource<ProfileResponse, ServerError>>()
}
