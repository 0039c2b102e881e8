/*
 * Backs a screen that finishes a non-hourly order: asking the price, setting the payment method,
 * finishing the task and topping up credit through two payment gateways. Each request method
 * launches a coroutine that calls the repository, and results come back only through the exposed
 * LiveData, which are the repository's own objects rather than copies. The screen observes those
 * streams plus two navigation streams, and onCleared empties most of the shared objects so stale
 * results do not reach the next observer.
 */
package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixridex.a4client.remote.models.body.PaymentBody
import com.ixridex.a4client.remote.models.body.PaymentMethod
import com.ixridex.a4client.remote.models.body.PriceInquireBody
import com.ixridex.a4client.remote.models.body.TaskFinishBody
import com.ixridex.a4client.remote.models.response.ChargeCreditMellatResponse
import com.ixridex.a4client.remote.models.response.PriceEnquiryResponse
import com.ixridex.a4client.remote.models.response.TaskFinishModel
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.remote.newbackend.models.ChargeCreditSamanResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository
import com.ixridex.a4client.ui.Event

import kotlinx.coroutines.launch

class TaskFinishNoneHourlyViewModel(private val sanaRepository: SanaRepository) : ViewModel() {

    /**
     * Plain holders written and read from outside; no method in this class reads or writes them.
     */
    val myOrder = MutableLiveData<MyOrder>()
    val deductible = MutableLiveData<Int>()
    val dastmozd = MutableLiveData<Int>()

    /**
     * Holds the repository's object itself, so a value posted by the repository, or null set here,
     * is seen by every observer of it.
     */
    private val _paymentMethod: MutableLiveData<Event<Resource<List<String>, ServerError>>> =
        sanaRepository.updatePaymentMethod
    val paymentMethod: LiveData<Event<Resource<List<String>, ServerError>>> = _paymentMethod

    /**
     * Unlike the other result streams, onCleared leaves this one alone; only removePriceValue
     * empties it.
     */
    private val _price: MediatorLiveData<Event<Resource<PriceEnquiryResponse, ServerError>>> =
        sanaRepository.priceEnquiry
    val price: LiveData<Event<Resource<PriceEnquiryResponse, ServerError>>> = _price

    private val _taskFinish: MutableLiveData<Event<Resource<TaskFinishModel, ServerError>>> =
        sanaRepository.taskFinish
    val taskFinish: LiveData<Event<Resource<TaskFinishModel, ServerError>>> = _taskFinish

    private val _chargeCreditMellat: MutableLiveData<Event<Resource<ChargeCreditMellatResponse, ServerError>>> =
        sanaRepository.chargeCreditMellat
    val chargeCreditMellat: LiveData<Event<Resource<ChargeCreditMellatResponse, ServerError>>> = _chargeCreditMellat

    private val _chargeCreditSaman: MutableLiveData<Event<Resource<ChargeCreditSamanResponse, ServerError>>> =
        sanaRepository.chargeCreditSaman
    val chargeCreditSaman: LiveData<Event<Resource<ChargeCreditSamanResponse, ServerError>>> = _chargeCreditSaman

    /**
     * The wrapped Boolean carries the caller's addToBackStack flag through to the observer.
     */
    private val _navigateToInputs = MutableLiveData<Event<Boolean>>()

    val navigateToInputs: LiveData<Event<Boolean>>
        get() = _navigateToInputs

    private val _navigateToBill = MutableLiveData<Event<Boolean>>()

    val navigateToBill: LiveData<Event<Boolean>>
        get() = _navigateToBill

    /**
     * Returns at once; the coroutine is cancelled if the ViewModel is cleared before the
     * repository call finishes.
     */
    fun priceEnquireForTaskFinish(priceInquireBody: PriceInquireBody) {
        viewModelScope.launch {
            sanaRepository.priceEnquireForTaskFinish(priceInquireBody)
        }
    }

    fun paymentMethod(orderId: Int, pm: PaymentMethod) {
        viewModelScope.launch {
            sanaRepository.paymentMethod(orderId, pm)
        }
    }

    fun taskFinish(orderId: Int, taskFinishBody: TaskFinishBody) {
        viewModelScope.launch {
            sanaRepository.taskFinish(orderId, taskFinishBody)
        }
    }

    fun chargeCreditMellat(amount: String) {
        viewModelScope.launch {
            // Both gateways get the same fixed URI alongside the amount, which is passed on as the
            // string it arrives as.
            val body = PaymentBody(amount, "smart://charge/updatedNoneHourly")
            sanaRepository.chargeCreditMellat(body)
        }
    }

    fun chargeCreditSaman(amount: String) {
        viewModelScope.launch {
            val body = PaymentBody(amount, "smart://charge/updatedNoneHourly")
            sanaRepository.chargeCreditSaman(body)
        }
    }

    fun navigateToBill(addToBackStack: Boolean) {
        _navigateToBill.value = Event(addToBackStack)
    }

    fun navigateToInputs(addToBackStack: Boolean) {
        _navigateToInputs.value = Event(addToBackStack)
    }

    /**
     * Nulls the shared repository objects before super.onCleared(); otherwise a screen observing
     * them later would receive the last result at once.
     */
    override fun onCleared() {
        _paymentMethod.value = null
        _navigateToBill.value = null
        _navigateToInputs.value = null
        _taskFinish.value = null
        _chargeCreditMellat.value = null
        _chargeCreditSaman.value = null
        super.onCleared()
    }

    /**
     * Lets the caller drop the last price reply, since this stream is not reset on clear.
     */
    fun removePriceValue() {
        _price.value = null
    }
}
