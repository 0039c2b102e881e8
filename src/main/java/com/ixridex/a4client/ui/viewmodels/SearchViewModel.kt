/*
 * Runs search queries for a city through the repository, keeping only the newest one alive, and
 * exposes the repository's search results plus its cityInDB stream unchanged.
 */
package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixridex.a4client.remote.models.response.search.SearchResult
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SearchViewModel(private val sanaRepository: SanaRepository) : ViewModel() {

    var lastJob: Job? = null

    val cityLiveDataInDB = sanaRepository.cityInDB

    private val _searchLiveData = sanaRepository.searchResults

    val searchLiveData: LiveData<Resource<SearchResult, ServerError>> =
        _searchLiveData

    fun search(cityId: Int, q: String) {
        // Cancelling the previous job first means rapid calls, such as one per keystroke, leave
        // only the latest q in flight; a query that already finished is unaffected.
        lastJob?.cancel()
        lastJob = viewModelScope.launch {
            sanaRepository.searchQuery(cityId, q)
        }

    }

    override fun onCleared() {
        // Only the search results are reset; cityLiveDataInDB keeps its value.
        _searchLiveData.value = null
        super.onCleared()
    }

}
