/*
 * Holds the add-address screen's state and starts region loading and address posting on
 * SanaRepository, whose LiveData it exposes read-only. The screen fills newAddress first and then
 * calls postAddress.
 */
package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixridex.a4client.remote.models.body.NewAddress
import com.ixridex.a4client.remote.models.error.NewAddressError
import com.ixridex.a4client.remote.models.response.Address
import com.ixridex.a4client.remote.models.response.Region
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository
import com.ixridex.a4client.ui.Event
import com.ixridex.a4client.ui.addaddress.AddAddressState
import kotlinx.coroutines.launch

class AddNewAddressViewModel(
        private val sanaRepository: SanaRepository
) : ViewModel() {

    private val _regions = sanaRepository.regions
    val regions: LiveData<Resource<List<Region>, ServerError>> = _regions

    private val _addAddress = sanaRepository.addAddress
    val addAddress: LiveData<Event<Resource<Address, NewAddressError>>> = _addAddress

    val state = MutableLiveData<AddAddressState?>()

    val newAddress = MutableLiveData<NewAddress?>()
    var selectedRegionLocation: Region.Location? = null

    fun getRegions() {
        viewModelScope.launch {
            sanaRepository.getRegions()
        }
    }

    fun postAddress() {
        viewModelScope.launch {
            // The value is read when the coroutine runs, and if no address has been set, nothing
            // is sent.
            val newAddres = newAddress.value ?: return@launch
            sanaRepository.postNewAddress(newAddres)
        }
    }

    /**
     * Nulls every held value, including the LiveData taken from the repository, so any observer
     * attaching to them afterwards first receives null instead of an earlier result.
     */
    override fun onCleared() {
        state.value = null
        _regions.value = null
        newAddress.value = null
        _addAddress.value = null
        super.onCleared()
    }
}
