/*
 * Builds a new MediatorLiveData per call for Event-wrapped Resource values pairing
 * PriceEnquiryResponse with ServerError as the error type.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.models.response.PriceEnquiryResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.ui.Event

internal val PriceEnquiryLiveDataFactory = {
    MediatorLiveData<Event<Resource<PriceEnquiryResponse, ServerError>>>()
}
