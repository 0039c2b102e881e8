/*
 * Exposes the repository's shared home, services, questionnaire and search LiveData to the UI, and
 * starts repository loads on the ViewModel's coroutine scope. Each get method and search only
 * launches a coroutine, so results reach observers through those shared LiveData objects rather
 * than as return values. When the ViewModel is cleared, the shared values are reset to null.
 */
package com.ixridex.a4client.ui.viewmodels

import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixridex.a4client.remote.models.response.City
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire
import com.ixridex.a4client.remote.models.response.search.SearchResult
import com.ixridex.a4client.remote.newbackend.models.HomeData2
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.models.ServicesResponse
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository
import com.ixridex.a4client.ui.Event

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ServicesViewModel(private val sanaRepository: SanaRepository) : ViewModel() {

    /**
     * This is the MediatorLiveData instance the repository owns, so writes made here, such as in
     * onCleared, are seen by every other holder of it.
     */
    private val _homeData: MediatorLiveData<Resource<HomeData2, ServerError>> = sanaRepository.homeData
    val homeData: LiveData<Resource<HomeData2, ServerError>> = _homeData
    val userCity: LiveData<City> = sanaRepository.cityInDB
    private val _servicesLiveData : MediatorLiveData<Event<Resource<ServicesResponse, ServerError>>> = sanaRepository.services
    val services: LiveData<Event<Resource<ServicesResponse, ServerError>>> = _servicesLiveData

    private val _questionnaireLiveData: MediatorLiveData<Event<Resource<Questionnaire, ServerError>>> = sanaRepository.questionnaire
    val questionnaire: LiveData<Event<Resource<Questionnaire, ServerError>>> = _questionnaireLiveData

    private val _searchResults: MediatorLiveData<Resource<SearchResult, ServerError>> = sanaRepository.searchResults

    val searchResults: LiveData<Resource<SearchResult, ServerError>> = _searchResults

    /**
     * These are plain fields held in the ViewModel so they outlive configuration changes, and
     * nothing in this class reads them.
     */
    var lastQuery: String = ""

    fun getHomeData(cityId: Int) {
        viewModelScope.launch {
            sanaRepository.getHomeData(cityId)
        }
    }

    fun getQuestionnaire(serviceUUID: String) {
        viewModelScope.launch {
            sanaRepository.getQuestionnaire(serviceUUID)
        }
    }

    fun getServices(cityId: Int, categoryUUID: String, title: String) {
        viewModelScope.launch {
            sanaRepository.getServices(cityId, categoryUUID, title)
        }
    }

    fun insertCity(city: City) {
        viewModelScope.launch {
            sanaRepository.insertCity(city)
        }
    }

    var searchBoxClicked = false

    var lastJob : Job? = null

    // Cancels any running search before starting a new one
    fun search(cityId: Int, q: String) {
        cancelSearch()
        // Only the newest search coroutine is kept. Cancelling an older one takes effect only at a
        // suspension point inside searchQuery.
        lastJob = viewModelScope.launch {
            sanaRepository.searchQuery(cityId, q)
        }
    }

    fun cancelSearch() {
        // This does nothing before the first search. After a cancel, lastJob still refers to the
        // finished job, and cancelling that again has no effect.
        lastJob?.cancel()
    }

    override fun onCleared() {
        Log.d("ddd", "onCleared")
        // Setting value directly needs the main thread, where onCleared runs. Nulling these shared
        // objects means the next observer starts from null instead of this screen's last result,
        // so observers must accept null.
        _homeData.value = null
        _servicesLiveData.value = null
        _questionnaireLiveData.value = null
        _searchResults.value = null
        super.onCleared()
    }
}
