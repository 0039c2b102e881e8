/*
 * Exposes the repository's questionnaire result to the UI and starts its fetch. getQuestionnaire
 * returns nothing, so callers read the result only by observing questionnaireLiveData.
 */
package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository
import com.ixridex.a4client.ui.Event

import kotlinx.coroutines.launch

class SuccessViewModel(
    private val sanaRepository: SanaRepository
) : ViewModel() {

    private val _questionnaireLiveData = sanaRepository.questionnaire
    val questionnaireLiveData: LiveData<Event<Resource<Questionnaire, ServerError>>?> get() = _questionnaireLiveData

    fun getQuestionnaire(serviceUUID: String) {
        viewModelScope.launch {
            sanaRepository.getQuestionnaire(serviceUUID)
        }
    }
    override fun onCleared() {
        // Writes null into the repository-provided holder so an observer that attaches later gets
        // null instead of this screen's last result replayed.
        _questionnaireLiveData.value = null
        super.onCleared()
    }
}
