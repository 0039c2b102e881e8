/*
 * Each call of this lambda returns a new, empty MediatorLiveData for Event-wrapped Resource values
 * of LoginResponse or ServerError.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.newbackend.models.LoginResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.ui.Event

internal val LoginLiveDataFactory = {
    MediatorLiveData<Event<Resource<LoginResponse, ServerError>>>()
}
