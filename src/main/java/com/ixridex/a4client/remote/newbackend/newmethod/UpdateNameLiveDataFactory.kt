/*
 * Each call returns a new MediatorLiveData for Event-wrapped Resource values typed Any and
 * ServerError.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.ui.Event

internal val UpdateNameLiveDataFactory = {
    MediatorLiveData<Event<Resource<Any, ServerError>>>()
}
