/*
 * Each call returns a new MediatorLiveData whose success type is Any, with ServerError.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.newbackend.models.ServerError

internal val UpdateAvatarLiveDataFactory = {
    MediatorLiveData<Resource<Any, ServerError>>()
}
