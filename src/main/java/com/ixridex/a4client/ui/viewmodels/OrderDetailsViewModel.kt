package com.ixridex.a4client.ui.viewmodels

import android.content.Intent
import android.net.Uri

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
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
import com.ixridex.a4client.ui.Event
import com.ixridex.a4client.utils.ReleaseUtil

import kotlinx.coroutines.launch

class OrderDetailsViewModel(
    private val sanaRepository: SanaRepository
): ViewModel() {

    var myOrder = MutableLiveData<MyOrder>()

    private val _orderDetailsLiveData = sanaRepository.getOrderDetails()
    val orderDetails: LiveData<Resource<MyOrder, ServerError>> = _orderDetailsLiveData

    private val _cancelQuote = sanaRepository.getCancelQuote()
    val cancelQuote: LiveData<Resource<QuoteCancelResponse, ServerError>> = _cancelQuote


    private val _acceptQuote = sanaRepository.getAcceptQuote()
    val acceptQuote: LiveData<Resource<Quote, ServerError>> = _acceptQuote

    private val _checkInvoice = sanaRepository.getCheckInvoice()
    val invoice: LiveData<Event<Resource<Invoice, ServerError>>> = _checkInvoice

    fun downloadAgreementFile(){
        // Non-production builds fetch the sample contract from a different host.
        val adr: String = if (!ReleaseUtil.isProduction()) "http://203.0.113.10:3000" else "https://app.example"
        val url = "$adr/images/sample_contract.pdf"
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        val intentPdf = Intent.createChooser(
            browserIntent,
            "برای نمایش فایل pdf یکی از موارد زیر را انتخاب نمایید:"
        )
        // Required because the activity is started from the application context, which has no task
        // of its own.
        intentPdf.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        ContextCompat.startActivity(SanaApp.getInstance(), intentPdf, null)
    }

    /**
     * The result arrives through orderDetails; the quote and invoice calls below follow the same
     * pattern.
     */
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

    /**
     * Nulled so a LiveData reused by the repository does not replay this order's last result to a
     * new screen.
     */
    override fun onCleared() {
        _orderDetailsLiveData.value = null
        _cancelQuote.value = null
        _acceptQuote.value = null
        _checkInvoice.value = null
        myOrder.value = null
        super.onCleared()
    }

    /**
     * Calls onCleared directly to reset every output while the ViewModel stays alive;
     * viewModelScope is not cancelled by this.
     */
    fun clearData(){
        onCleared()
    }
}
