/*
 * Each call of this lambda returns a new, empty MediatorLiveData for Event-wrapped Resource values
 * of VerifyResponse or ServerError types.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.models.VerifyResponse
import com.ixridex.a4client.ui.Event

internal val VerificationLiveDataFactory = {
    MediatorLiveData<Event<Resource<VerifyResponse, ServerError>>>()
}
