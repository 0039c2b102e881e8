/*
 * Each invoke creates an independent MutableLiveData of Event-wrapped Saman charge responses.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MutableLiveData
import com.ixridex.a4client.remote.newbackend.models.ChargeCreditSamanResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.ui.Event

/**
 * Implementing the function type means callers can invoke it directly, and every call yields a
 * new, empty holder.
 */
internal object SanaRepositoryChargeCreditSamanLiveData : () -> MutableLiveData<Event<Resource<ChargeCreditSamanResponse, ServerError>>> {
    override fun invoke(): MutableLiveData<Event<Resource<ChargeCreditSamanResponse, ServerError>>> {
        return MutableLiveData()
    }
}
