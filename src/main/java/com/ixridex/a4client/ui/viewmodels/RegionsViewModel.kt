/*
 * Fetches the region list through the repository in viewModelScope and republishes the
 * repository's regions stream read-only; onCleared nulls it so a later observer does not receive
 * the old list.
 */
package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixridex.a4client.remote.models.response.Region
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository

import kotlinx.coroutines.launch

class RegionsViewModel(private val sanaRepository: SanaRepository) : ViewModel() {

    private val _regionsLiveData = sanaRepository.regions

    val regions: LiveData<Resource<List<Region>, ServerError>> =
        _regionsLiveData


    /**
     * Each call starts an independent launch with no handle kept, so only clearing the ViewModel
     * cancels it.
     */
    fun getRegions() {
        viewModelScope.launch {
            sanaRepository.getRegions()
        }
    }

    override fun onCleared() {
        _regionsLiveData.value = null
        super.onCleared()
    }

}
