/*
 * Each call returns a new, empty MediatorLiveData typed for Resource of OrderHistory and
 * ServerError, without an Event wrapper.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.newbackend.models.OrderHistory
import com.ixridex.a4client.remote.newbackend.models.ServerError

internal val OrderHistoryPastLiveDataFactory = {
    MediatorLiveData<Resource<OrderHistory, ServerError>>()
}
