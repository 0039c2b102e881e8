/*
 * Backs the add-order screen: each loading method starts a SanaRepository call in viewModelScope,
 * and the screen reads LiveData taken straight from the repository for addresses, regions, payment
 * methods, price and the placed order. addNewAddress is the one method that changes data locally,
 * without a network call.
 */
package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixridex.a4client.remote.models.body.OrderRequest
import com.ixridex.a4client.remote.models.body.PriceEnquiryBody
import com.ixridex.a4client.remote.models.error.PriceEnquiryError
import com.ixridex.a4client.remote.models.response.Address
import com.ixridex.a4client.remote.models.response.OrderResponse
import com.ixridex.a4client.remote.models.response.PriceEnquiryResponse
import com.ixridex.a4client.remote.models.response.Region
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository
import com.ixridex.a4client.ui.Event
import kotlinx.coroutines.launch

class AddOrderViewModel(
        private val sanaRepository: SanaRepository
) : ViewModel() {

    private val _addresses = sanaRepository.addresses
    val addresses: LiveData<Resource<List<Address>, ServerError>> = _addresses

    private val _regions = sanaRepository.regions
    val regions: LiveData<Resource<List<Region>, ServerError>> = _regions

    private val _paymentMethod = sanaRepository.updatePaymentMethod
    val paymentMethod: LiveData<Event<Resource<List<String>, ServerError>>> = _paymentMethod

    private val _price = sanaRepository.priceEnquiry2
    val price: LiveData<Event<Resource<PriceEnquiryResponse, PriceEnquiryError>>> = _price

    private val _addOrder = sanaRepository.addOrder
    val addOrder: LiveData<Event<Resource<OrderResponse, ServerError>>> = _addOrder

    fun addOrder(orderRequest: OrderRequest) {
        viewModelScope.launch {
            sanaRepository.addOrder(orderRequest)
        }
    }

    val cityLiveDataInDB = sanaRepository.cityInDB

    /**
     * answer defaults to null, so a price can be asked for from the body alone.
     */
    fun priceEnquire(body: PriceEnquiryBody, answer: OrderRequest.Answer? = null) {
        viewModelScope.launch {
            sanaRepository.priceEnquireForAddOrder(body, answer)
        }
    }

    fun getAddresses() {
        viewModelScope.launch {
            sanaRepository.getAddresses()
        }
    }

    /**
     * Inserts the address at the front of the already loaded list in place, so [A, B] plus C gives
     * [C, A, B]. Reassigning the value as a success Resource is what notifies observers. If no
     * list is loaded, the value or its data is null and nothing happens. Setting value must happen
     * on the main thread.
     */
    fun addNewAddress(address: Address) {
        _addresses.value?.data?.let {
            (it as MutableList<Address>).add(0, address)
            _addresses.value = Resource.success(it)
        }
    }

    fun getRegions() {
        viewModelScope.launch {
            sanaRepository.getRegions()
        }
    }

    /**
     * Nulls the LiveData taken from the repository so observers attaching later start from null;
     * cityLiveDataInDB is not touched.
     */
    override fun onCleared() {
        _paymentMethod.value = null
        _price.value = null
        _addresses.value = null
        _regions.value = null
        _addOrder.value = null
        super.onCleared()
    }
}
