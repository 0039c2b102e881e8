/*
 * Each call returns a fresh MediatorLiveData, holding no value yet, typed for Resource of MyOrder
 * and ServerError.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.remote.newbackend.models.ServerError

internal val OrderDetailsLiveDataFactory = {
    MediatorLiveData<Resource<MyOrder, ServerError>>()
}
