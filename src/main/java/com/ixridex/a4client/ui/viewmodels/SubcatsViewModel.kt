/*
 * Gives the subcategory screen the repository's shared questionnaire, pro list and stored city
 * LiveData, and launches questionnaire and pro-list loads on the ViewModel's scope. Results arrive
 * through those shared objects, not as return values. When the ViewModel is cleared, both fetched
 * values are reset to null.
 */
package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixridex.a4client.remote.models.response.City
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire
import com.ixridex.a4client.remote.newbackend.models.ProList
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository
import com.ixridex.a4client.ui.Event

import kotlinx.coroutines.launch

class SubcatsViewModel(private val sanaRepository: SanaRepository) : ViewModel() {

    private val _questionnaireLiveData: MediatorLiveData<Event<Resource<Questionnaire, ServerError>>> = sanaRepository.questionnaire
    val questionnaire: LiveData<Event<Resource<Questionnaire, ServerError>>> = _questionnaireLiveData

    private val _proList: MediatorLiveData<Event<Resource<ProList, ServerError>>> = sanaRepository.proList
    val proList: LiveData<Event<Resource<ProList, ServerError>>> = _proList

    val city: LiveData<City> = sanaRepository.cityInDB

    /**
     * The category UUID is passed to the repository unchanged, and the result lands in the
     * repository's questionnaire LiveData that this class exposes.
     */
    fun getQuestionnaire(categoryUUID: String) {
        viewModelScope.launch {
            sanaRepository.getQuestionnaire(categoryUUID)
        }
    }

    fun getProList(serviceUUID: String) {
        viewModelScope.launch {
            sanaRepository.getProList(serviceUUID)
        }
    }

    var funnelSent = false

    override fun onCleared() {
        // Resetting these shared values keeps a later observer from receiving this screen's last
        // pro list or questionnaire. The stored city is left as it is.
        _proList.value = null
        _questionnaireLiveData.value = null
        super.onCleared()
    }
}
