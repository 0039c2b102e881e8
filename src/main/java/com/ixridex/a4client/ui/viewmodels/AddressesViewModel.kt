/*
 * Publishes the repository's address list as read-only LiveData and starts its reload in
 * viewModelScope; results reach the UI only through that LiveData.
 */
package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixridex.a4client.remote.models.response.Address
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository
import com.ixridex.a4client.utils.singleArgViewModelFactory
import kotlinx.coroutines.launch

class AddressesViewModel(private val sanaRepository: SanaRepository): ViewModel() {

    // Avoid setValue directly
    private val _addressesLiveData =
        sanaRepository.addresses
    val addressesLiveData = _addressesLiveData as LiveData<Resource<List<Address>, ServerError>>

    fun getAddresses() {
        viewModelScope.launch {
            sanaRepository.getAddresses()
        }
    }

    override fun onCleared() {
        // The LiveData is held by the repository and outlives this ViewModel, so resetting it
        // stops a later observer from getting a stale result; observers must accept null.
        _addressesLiveData.value = null
        super.onCleared()
    }

    companion object {
        val FACTORY = singleArgViewModelFactory(::AddressesViewModel)
    }

}
