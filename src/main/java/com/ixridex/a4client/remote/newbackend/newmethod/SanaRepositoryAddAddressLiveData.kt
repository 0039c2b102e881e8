/*
 * Creates a separate MutableLiveData of Event-wrapped address results on every call, and it starts
 * with no value set, so observers see nothing until one is posted.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MutableLiveData
import com.ixridex.a4client.remote.models.error.NewAddressError
import com.ixridex.a4client.remote.models.response.Address
import com.ixridex.a4client.ui.Event

internal object SanaRepositoryAddAddressLiveData : () -> MutableLiveData<Event<Resource<Address, NewAddressError>>> {
    override fun invoke(): MutableLiveData<Event<Resource<Address, NewAddressError>>> {
        return MutableLiveData()
    }
}
