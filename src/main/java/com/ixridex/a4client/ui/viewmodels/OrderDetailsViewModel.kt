/*
 * Holds an order-details screen's state by launching repository calls in viewModelScope and
 * republishing the repository's LiveData streams, so every result arrives through those streams
 * rather than from the calls. The myOrder mediator keeps the last successfully loaded order and
 * records its uuid-to-id pair, which loadOrderByUuid depends on, so an order must load by id
 * before it can be reloaded by uuid. Several properties are aliases for the same streams under the
 * names the activity reads. onCleared, also reached through reset and clearData, empties the
 * shared streams and the current order.
 */
package com.ixridex.a4client.ui.viewmodels

import android.content.Intent
import android.net.Uri

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.remote.models.response.Invoice
import com.ixridex.a4client.remote.models.response.Quote
import com.ixridex.a4client.remote.models.response.QuoteCancelResponse
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.remote.models.body.PaymentBody
import com.ixridex.a4client.remote.models.body.InvoiceBody
import com.ixridex.a4client.remote.ApiFactory
import retrofit2.awaitResponse
import com.ixridex.a4client.ui.Event
import com.ixridex.a4client.utils.ReleaseUtil

import kotlinx.coroutines.launch

class OrderDetailsViewModel(
    private val sanaRepository: SanaRepository
): ViewModel() {

    var myOrder = MediatorLiveData<MyOrder>()
    /**
     * Maps each loaded order's uuid to its id; entries are only added, and a repeated uuid
     * overwrites the id stored before.
     */
    private val orderIds = HashMap<String, Int>()

    private val _orderDetailsLiveData = sanaRepository.orderDetails
    val orderDetails: LiveData<Resource<MyOrder, ServerError>> = _orderDetailsLiveData

    init {
        // A loaded order becomes the current order the screens draw from.
        myOrder.addSource(_orderDetailsLiveData) {
            // Loading and error results are ignored, so myOrder keeps the previous order until a
            // new load succeeds; a success with null data sets myOrder to null.
            if (it?.status == Status.SUCCESS) {
                it.data?.let { order -> orderIds[order.uuid] = order.id }
                myOrder.value = it.data
            }
        }
    }

    // The names OrderDetailActivity reads the same streams by.
    val order: MutableLiveData<MyOrder> get() = myOrder
    val loadingState: LiveData<Resource<MyOrder, ServerError>> get() = orderDetails
    /**
     * The same object as loadingState and orderDetails; observers tell loading from error by the
     * status of each Resource.
     */
    val errorState: LiveData<Resource<MyOrder, ServerError>> get() = orderDetails
    val paymentState get() = sanaRepository.chargeCreditMellat
    val gatewayState get() = sanaRepository.chargeCreditSaman
    val serviceState = MutableLiveData<Event<String>>()
    val categoryState = MutableLiveData<Event<String>>()
    var price = 0
    var selectedGateway: String? = null

    fun loadOrder(orderId: Int) = getOrderDetails(orderId)

    /**
     * The order a gateway's return link names by uuid. The server is asked by id, so the uuid must
     * be one of the orders this screen has loaded.
     */
    fun loadOrderByUuid(orderUuid: String) {
        // A uuid the mediator has not recorded yet is ignored, and no request is sent.
        orderIds[orderUuid]?.let { getOrderDetails(it) }
    }

    fun reset() = clearData()

    /** A service picked among the other services: the order is then paid through a gateway. */
    fun submitOrderRequest(id: String, itemValue: String?, inputValue: String?, quantity: Int?) {
        serviceState.value = Event(id)
    }

    fun submitCategory(categoryID: Int, categoryUUID: String, shortCategoryName: String?) {
        categoryState.value = Event(categoryUUID)
    }

    /** Asks for the invoice to be mailed to [email]; the invoice is then checked again. */
    fun prepareForInvoice(email: String, orderId: Int) {
        viewModelScope.launch {
            // runCatching absorbs any failure of the mail request, so checkInvoice still runs
            // afterwards, starting only once the post has returned or failed.
            runCatching { ApiFactory.apiLegacy.postInvoice(InvoiceBody(email, orderId)).awaitResponse() }
            sanaRepository.checkInvoice(orderId)
        }
    }

    /**
     * Unlike the other request methods, this and chargeCreditSaman return the launched Job, so a
     * caller can wait for it or cancel it.
     */
    fun chargeCreditMellat(amount: String, callbackUrl: String) = viewModelScope.launch {
        sanaRepository.chargeCreditMellat(PaymentBody(amount, callbackUrl))
    }

    fun chargeCreditSaman(amount: String, callbackUrl: String) = viewModelScope.launch {
        sanaRepository.chargeCreditSaman(PaymentBody(amount, callbackUrl))
    }

    private val _cancelQuote = sanaRepository.cancelQuote
    val cancelQuote: LiveData<Resource<QuoteCancelResponse, ServerError>> = _cancelQuote


    private val _acceptQuote = sanaRepository.acceptQuote
    val acceptQuote: LiveData<Resource<Quote, ServerError>> = _acceptQuote

    private val _checkInvoice = sanaRepository.checkInvoice
    val invoice: LiveData<Event<Resource<Invoice, ServerError>>> = _checkInvoice

    fun downloadAgreementFile(){
        // Non-production builds take the file from a development host, production builds from the
        // public app host.
        val adr: String = if (!ReleaseUtil.isProduction) "http://203.0.113.10:3000" else "https://app.example"
        val url = "$adr/images/sample_contract.pdf"
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val intentPdf = Intent.createChooser(
            browserIntent,
            "برای نمایش فایل pdf یکی از موارد زیر را انتخاب نمایید:"
        )
        // The chooser is started from the application context rather than an activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that.
        intentPdf.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        ContextCompat.startActivity(SanaApp.getInstance(), intentPdf, null)
    }

    fun getOrderDetails(orderId: Int){
        viewModelScope.launch {
            sanaRepository.getOrderDetails(orderId)
        }
    }

    fun acceptQuote(quoteId: Int){
        viewModelScope.launch {
            sanaRepository.acceptQuote(quoteId)
        }
    }

    fun cancelQuote(quoteId: Int){
        viewModelScope.launch {
            sanaRepository.cancelQuote(quoteId)
        }
    }

    fun checkInvoice(quoteId: Int){
        viewModelScope.launch {
            sanaRepository.checkInvoice(quoteId)
        }
    }

    override fun onCleared() {
        // These streams belong to the repository, so they are emptied to stop the next screen from
        // replaying this order's results.
        _orderDetailsLiveData.value = null
        _cancelQuote.value = null
        _acceptQuote.value = null
        _checkInvoice.value = null
        myOrder.value = null
        super.onCleared()
    }

    fun clearData(){
        // Calling onCleared directly empties the streams while the view model stays alive;
        // viewModelScope is not cancelled by this, so requests already launched keep running and
        // can fill the streams again.
        onCleared()
    }
}
