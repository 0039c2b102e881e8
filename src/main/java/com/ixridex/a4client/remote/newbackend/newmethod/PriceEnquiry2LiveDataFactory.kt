/*
 * Builds a new MediatorLiveData per call for Event-wrapped Resource values pairing
 * PriceEnquiryResponse with PriceEnquiryError rather than ServerError.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.models.error.PriceEnquiryError
import com.ixridex.a4client.remote.models.response.PriceEnquiryResponse
import com.ixridex.a4client.ui.Event

internal val PriceEnquiry2LiveDataFactory = {
    MediatorLiveData<Event<Resource<PriceEnquiryResponse, PriceEnquiryError>>>()
}
