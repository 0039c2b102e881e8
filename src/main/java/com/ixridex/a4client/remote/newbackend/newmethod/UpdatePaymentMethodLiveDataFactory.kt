/*
 * Each call returns a new plain MutableLiveData for Event-wrapped Resource of a String list and
 * ServerError.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MutableLiveData
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.ui.Event

internal val UpdatePaymentMethodLiveDataFactory = {
    MutableLiveData<Event<Resource<List<String>, ServerError>>>()
}
