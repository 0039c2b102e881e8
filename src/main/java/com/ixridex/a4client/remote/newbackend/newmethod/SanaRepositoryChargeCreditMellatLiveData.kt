/*
 * Each invoke creates an independent MutableLiveData of Event-wrapped Mellat charge responses.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MutableLiveData
import com.ixridex.a4client.remote.models.response.ChargeCreditMellatResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.ui.Event

/**
 * The function-type supertype lets this object be passed as a plain () -> MutableLiveData factory,
 * and no instance is cached.
 */
internal object SanaRepositoryChargeCreditMellatLiveData : () -> MutableLiveData<Event<Resource<ChargeCreditMellatResponse, ServerError>>> {
    override fun invoke(): MutableLiveData<Event<Resource<ChargeCreditMellatResponse, ServerError>>> {
        return MutableLiveData()
    }
}
