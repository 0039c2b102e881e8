/*
 * Builds a fresh MediatorLiveData for address lists on each call; other LiveData sources can be
 * attached to it later, and it starts empty.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.models.response.Address
import com.ixridex.a4client.remote.newbackend.models.ServerError

internal object SanaRepositoryAddressesLiveData : () -> MediatorLiveData<Resource<List<Address>, ServerError>> {
    override fun invoke(): MediatorLiveData<Resource<List<Address>, ServerError>> {
        return MediatorLiveData()
    }
}
