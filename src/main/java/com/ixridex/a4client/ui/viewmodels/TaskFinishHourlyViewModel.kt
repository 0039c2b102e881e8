/*
 * Drives the hourly task-finish flow: price enquiry, payment-method update, task finish and credit
 * top-up are each launched in viewModelScope and forwarded to the repository. The repository's
 * LiveData is re-exposed read-only, and the UI observes it for every result, since no method
 * returns one. Navigation to the date-time and bill screens goes through two LiveData fields owned
 * here. onCleared nulls most of these holders.
 */
package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.LiveData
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

class TaskFinishHourlyViewModel (
    private val sanaRepository: SanaRepository
) : ViewModel() {

    /**
     * Written and read by the UI directly. onCleared does not reset it.
     */
    val myOrder = MutableLiveData<MyOrder>()

    /**
     * Nullable times kept for the UI across screens. onCleared resets both this and
     * endDateTimeMillis to null.
     */
    val startDateTimeMillis = MutableLiveData<Long?>()
    val endDateTimeMillis = MutableLiveData<Long?>()

    /**
     * Holds whatever the repository's updatePaymentMethod returns. onCleared writes null into it,
     * so it must be mutable, and the write affects the repository's holder as well.
     */
    private val _paymentMethod = sanaRepository.updatePaymentMethod
    val updatePaymentMethod: LiveData<Event<Resource<List<String>, ServerError>>?> get() = _paymentMethod

    private val _price = sanaRepository.priceEnquiry
    val price: LiveData<Event<Resource<PriceEnquiryResponse, ServerError>>?> get() = _price

    private val _taskFinish = sanaRepository.taskFinish
    val taskFinish: LiveData<Event<Resource<TaskFinishModel, ServerError>>?> get() = _taskFinish

    private val _chargeCredit = sanaRepository.chargeCreditMellat
    val chargeCreditMellat: LiveData<Event<Resource<ChargeCreditMellatResponse, ServerError>>?> get() = _chargeCredit

    private val _chargeCreditSaman = sanaRepository.chargeCreditSaman
    val chargeCreditSaman: LiveData<Event<Resource<ChargeCreditSamanResponse, ServerError>>?> get() = _chargeCreditSaman

    private val _navigateToDateTime = MutableLiveData<Event<Boolean>?>()
    val navigateToDateTime: LiveData<Event<Boolean>?> get() = _navigateToDateTime

    private val _navigateToBill = MutableLiveData<Event<Boolean>?>()
    val navigateToBill: LiveData<Event<Boolean>?> get() = _navigateToBill

    /**
     * Runs in viewModelScope, so the coroutine is cancelled when the view model is cleared. The
     * price arrives later through price.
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

    /**
     * Both charge methods send the same fixed return URI with the given amount, so the payment
     * comes back to the same hourly-flow target whichever gateway is used.
     */
    fun chargeCreditMellat(amount: String) {
        viewModelScope.launch {
            sanaRepository.chargeCreditMellat(PaymentBody(amount, "achareh://charge/updatedHourly"))
        }
    }

    fun chargeCreditSaman(amount: String) {
        viewModelScope.launch {
            sanaRepository.chargeCreditSaman(PaymentBody(amount, "achareh://charge/updatedHourly"))
        }
    }

    /**
     * The flag is wrapped in Event and passed on unchanged. The observer decides what adding to
     * the back stack means.
     */
    fun navigateToBill(addToBackStack: Boolean) {
        _navigateToBill.value = Event(addToBackStack)
    }

    fun navigateToDateTime(addToBackStack: Boolean) {
        _navigateToDateTime.value = Event(addToBackStack)
    }

    /**
     * Clears the shared holders and the two time fields so a later observer does not receive stale
     * results. price is left untouched here and is cleared only through removePriceValue.
     */
    override fun onCleared() {
        _paymentMethod.value = null
        _navigateToBill.value = null
        _navigateToDateTime.value = null
        _taskFinish.value = null
        _chargeCredit.value = null
        _chargeCreditSaman.value = null
        startDateTimeMillis.value = null
        endDateTimeMillis.value = null
        super.onCleared()
    }

    /**
     * Lets the UI drop a price result it has already handled, without clearing the view model.
     */
    fun removePriceValue() {
        _price.value = null
    }
}
