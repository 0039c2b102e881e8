/*
 * Exposes the repository's ongoing and past order-history streams and starts each fetch in
 * viewModelScope; the repository call fills the stream, not this class. Each side keeps its own
 * Job, so cancel stops one fetch without the other, and onCleared nulls all three streams.
 */
package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixridex.a4client.remote.newbackend.models.OrderHistory
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository
import com.ixridex.a4client.ui.Event

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class OrdersViewModel(private val sanaRepository: SanaRepository) : ViewModel() {

    private val _orderHistoryOnGoingLiveData = sanaRepository.orderHistoryOnGoing

    val orderHistoryOnGoing: LiveData<Resource<OrderHistory, ServerError>> =
        _orderHistoryOnGoingLiveData

    private val _orderHistoryPastLiveData = sanaRepository.orderHistoryPast

    val orderHistoryPast: LiveData<Resource<OrderHistory, ServerError>> =
        _orderHistoryPastLiveData

    /**
     * Only the most recent launch of each fetch is held, so a repeated call replaces the reference
     * and cancel reaches just the newest job.
     */
    private var job1: Job? = null
    private var job2: Job? = null

    fun getOrderHistoryOnGoing(url: String) {
        job1 = viewModelScope.launch {
            sanaRepository.getOrderHistoryOngoing(url)
        }
    }

    fun getOrderHistoryPast(url: String) {
        job2 = viewModelScope.launch {
            sanaRepository.getOrderHistoryPast(url)
        }
    }

    val reload = MutableLiveData<Event<Boolean>>()

    /**
     * Each call sets a new Event, so observers are notified again even though the payload is
     * always true.
     */
    fun reloud() {
        reload.value = Event(true)
    }

    override fun onCleared() {
        // These LiveData objects belong to the repository and outlive this ViewModel, so nulling
        // them keeps a later observer from receiving the old result.
        _orderHistoryOnGoingLiveData.value = null
        _orderHistoryPastLiveData.value = null
        reload.value = null
        super.onCleared()
    }

    fun cancel(isOngoing : Boolean) {
        if(isOngoing) {
            job1?.cancel()
        } else {
            job2?.cancel()
        }
    }
}
