/*
 * Follows the same pattern for assets: the repository's LiveData is cast to read-only, getAssets
 * fills it from a coroutine, and onCleared resets it.
 */
package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixridex.a4client.remote.newbackend.models.Assets
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository
import kotlinx.coroutines.launch

class AvatarsViewModel(private val sanaRepository: SanaRepository): ViewModel() {

    // Avoid setValue directly
    private val _assetsLiveData =
        sanaRepository.assets
    val assetsLiveData = _assetsLiveData as LiveData<Resource<Assets, ServerError>>

    fun getAssets() {
        viewModelScope.launch {
            sanaRepository.getAssets()
        }
    }

    override fun onCleared() {
        // Resetting the repository-owned value means the next screen starts from null rather than
        // the previous Resource.
        _assetsLiveData.value = null
        super.onCleared()
    }
}
