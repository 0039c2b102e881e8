/*
 * Each call of this lambda returns a new, empty MediatorLiveData for Event-wrapped Resource values
 * of ServicesResponse or ServerError types.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.models.ServicesResponse
import com.ixridex.a4client.ui.Event

internal val ServicesLiveDataFactory = {
    MediatorLiveData<Event<Resource<ServicesResponse, ServerError>>>()
}
