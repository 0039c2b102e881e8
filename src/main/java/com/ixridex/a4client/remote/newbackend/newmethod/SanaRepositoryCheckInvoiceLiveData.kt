/*
 * Creates a new MutableLiveData of Event-wrapped invoice results each time it is invoked, with no
 * initial value, so nothing reaches observers until a result is posted.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MutableLiveData
import com.ixridex.a4client.remote.models.response.Invoice
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.ui.Event

internal object SanaRepositoryCheckInvoiceLiveData : () -> MutableLiveData<Event<Resource<Invoice, ServerError>>> {
    override fun invoke(): MutableLiveData<Event<Resource<Invoice, ServerError>>> {
        return MutableLiveData()
    }
}
