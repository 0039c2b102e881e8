/*
 * Produces a new, empty MutableLiveData for quote results on each invoke; the object holds no
 * state of its own.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MutableLiveData
import com.ixridex.a4client.remote.models.response.Quote
import com.ixridex.a4client.remote.newbackend.models.ServerError

internal object SanaRepositoryAcceptQuoteLiveData : () -> MutableLiveData<Resource<Quote, ServerError>> {
    override fun invoke(): MutableLiveData<Resource<Quote, ServerError>> {
        return MutableLiveData()
    }
}
