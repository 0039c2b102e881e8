/*
 * Gives a new, value-less MediatorLiveData for assets results on every invoke, letting callers
 * attach further LiveData sources to it.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.newbackend.models.Assets
import com.ixridex.a4client.remote.newbackend.models.ServerError

internal object SanaRepositoryAssetsLiveData : () -> MediatorLiveData<Resource<Assets, ServerError>> {
    override fun invoke(): MediatorLiveData<Resource<Assets, ServerError>> {
        return MediatorLiveData()
    }
}
