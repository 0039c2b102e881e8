/*
 * Supplies a new MediatorLiveData for FavoriteAcharDeleteResponse results per invoke, starting
 * with no value, so other LiveData sources can be merged into it afterwards.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MediatorLiveData
import com.ixridex.a4client.remote.models.response.favoriteAchar.FavoriteAcharDeleteResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError

internal object SanaRepositoryDeleteFavoriteAcharLiveData : () -> MediatorLiveData<Resource<FavoriteAcharDeleteResponse, ServerError>> {
    override fun invoke(): MediatorLiveData<Resource<FavoriteAcharDeleteResponse, ServerError>> {
        return MediatorLiveData()
    }
}
