/*
 * Returns a new MutableLiveData of Event-wrapped order responses per invoke, so it can serve
 * wherever a () -> MutableLiveData supplier is expected.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MutableLiveData
import com.ixridex.a4client.remote.models.response.OrderResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.ui.Event

internal object SanaRepositoryAddOrderLiveData : () -> MutableLiveData<Event<Resource<OrderResponse, ServerError>>> {
    override fun invoke(): MutableLiveData<Event<Resource<OrderResponse, ServerError>>> {
        return MutableLiveData()
    }
}
