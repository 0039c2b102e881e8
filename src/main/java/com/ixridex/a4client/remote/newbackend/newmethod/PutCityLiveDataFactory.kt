/*
 * Each call returns a new plain MutableLiveData, not a mediator, holding Resource of City and
 * ServerError.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MutableLiveData
import com.ixridex.a4client.remote.models.response.City
import com.ixridex.a4client.remote.newbackend.models.ServerError

internal val PutCityLiveDataFactory = {
    MutableLiveData<Resource<City, ServerError>>()
}
