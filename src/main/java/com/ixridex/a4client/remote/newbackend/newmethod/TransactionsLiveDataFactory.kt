/*
 * Each call returns a new, empty MediatorLiveData typed for Resource of TransactionsResponse and
 * ServerError, without an Event wrapper.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.models.response.transactions.TransactionsResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError

internal val TransactionsLiveDataFactory = {
    MediatorLiveData<Resource<TransactionsResponse, ServerError>>()
}
