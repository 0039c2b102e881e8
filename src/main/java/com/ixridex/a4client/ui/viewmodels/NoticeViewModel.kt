/*
 * Exposes the repository's questionnaire stream to a screen and starts its loading, so results
 * reach observers only through that shared stream and never as a return value.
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

class NoticeViewModel(
    private val sanaRepository: SanaRepository
) : ViewModel() {

    private val _questionnaireLiveData = sanaRepository.questionnaire
    val questionnaireLiveData: LiveData<Event<Resource<Questionnaire, ServerError>>> =
        _questionnaireLiveData

    fun getQuestionnaire(serviceUUID: String) {
        // Launched in viewModelScope, so the request is cancelled if this view model is cleared
        // before it finishes.
        viewModelScope.launch {
            sanaRepository.getQuestionnaire(serviceUUID)
        }
    }

    override fun onCleared() {
        // The stream is held by the repository, so emptying it keeps a later observer from
        // receiving this screen's last result.
        _questionnaireLiveData.value = null
        super.onCleared()
    }

}
