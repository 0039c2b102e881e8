/*
 * Exposes the repository's FAQ LiveData to a screen and starts FAQ loads for a given id in
 * viewModelScope. onCleared empties that same shared LiveData.
 */
package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixridex.a4client.remote.newbackend.models.FAQResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository

import kotlinx.coroutines.launch

class FAQsViewModel(private val sanaRepository: SanaRepository) : ViewModel() {

    private val _faqsLiveData = sanaRepository.faqs
    val faqsLiveData: LiveData<Resource<FAQResponse, ServerError>> = _faqsLiveData

    /**
     * Launches the load and returns at once. The call is cancelled if the ViewModel is cleared
     * before it finishes.
     */
    fun getFAQs(acharID: Int) {
        viewModelScope.launch {
            sanaRepository.getFAQs(acharID = acharID)
        }
    }

    override fun onCleared() {
        _faqsLiveData.value = null
        super.onCleared()
    }
}
