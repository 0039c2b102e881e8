/*
 * Each call returns a new, empty MediatorLiveData typed for Resource of SearchResult and
 * ServerError, without Event.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.models.response.search.SearchResult
import com.ixridex.a4client.remote.newbackend.models.ServerError

internal val SearchResultsLiveDataFactory = {
    MediatorLiveData<Resource<SearchResult, ServerError>>()
}
