/*
 * Creates a fresh MediatorLiveData for HomeData2 results on each invoke; it is empty at first and
 * can have sources attached.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.newbackend.models.HomeData2
import com.ixridex.a4client.remote.newbackend.models.ServerError

internal object SanaRepositoryHomeDataLiveData : () -> MediatorLiveData<Resource<HomeData2, ServerError>> {
    override fun invoke(): MediatorLiveData<Resource<HomeData2, ServerError>> {
        return MediatorLiveData()
    }
}
