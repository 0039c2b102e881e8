/*
 * Passes a transaction request to the repository inside viewModelScope and exposes the
 * repository's transactions stream, where the result arrives; clearing the ViewModel nulls that
 * stream.
 */
package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixridex.a4client.remote.models.body.TransactionBody
import com.ixridex.a4client.remote.models.response.transactions.TransactionsResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository

import kotlinx.coroutines.launch

class ProfileViewModel(private val sanaRepository: SanaRepository) : ViewModel() {

    private val _transactionsLiveData = sanaRepository.transactions

    val transactionsLiveData: LiveData<Resource<TransactionsResponse, ServerError>> =
        _transactionsLiveData

    /**
     * Returns at once; the outcome appears on transactionsLiveData, and the launch is cancelled
     * with the scope if the ViewModel is cleared first.
     */
    fun getTransactions(body: TransactionBody) {
        viewModelScope.launch {
            sanaRepository.getTransactions(body)
        }
    }

    override fun onCleared() {
        _transactionsLiveData.value = null
        super.onCleared()
    }

}
