/*
 * Builds a separate, empty MediatorLiveData for FAQ responses on every invoke, onto which further
 * LiveData sources can be attached.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.newbackend.models.FAQResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError

internal object SanaRepositoryFaqsLiveData : () -> MediatorLiveData<Resource<FAQResponse, ServerError>> {
    override fun invoke(): MediatorLiveData<Resource<FAQResponse, ServerError>> {
        return MediatorLiveData()
    }
}
