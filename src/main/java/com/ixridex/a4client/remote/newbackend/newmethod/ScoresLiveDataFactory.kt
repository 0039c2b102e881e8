/*
 * Each call returns a new plain MutableLiveData, not a mediator, for Event-wrapped Resource of
 * ScoresResponse and ServerError.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MutableLiveData
import com.ixridex.a4client.remote.newbackend.models.ScoresResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.ui.Event

internal val ScoresLiveDataFactory = {
    MutableLiveData<Event<Resource<ScoresResponse, ServerError>>>()
}
