/*
 * Returns a new MediatorLiveData holding lists of Achar results on each call, starting with no
 * value and open to added sources.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.models.response.achar.Achar
import com.ixridex.a4client.remote.newbackend.models.ServerError

internal object SanaRepositoryFavoriteAcharsLiveData : () -> MediatorLiveData<Resource<List<Achar>, ServerError>> {
    override fun invoke(): MediatorLiveData<Resource<List<Achar>, ServerError>> {
        return MediatorLiveData()
    }
}
