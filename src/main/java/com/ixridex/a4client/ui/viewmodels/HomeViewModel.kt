package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixridex.a4client.events.UpdateEvent
import com.ixridex.a4client.remote.models.response.City
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository
import com.ixridex.a4client.ui.home.TabState

import kotlinx.coroutines.launch

class HomeViewModel(private val sanaRepository: SanaRepository) : ViewModel() {
    /**
     * Holds no value until set, so observers get nothing before the first page.
     */
    var page = MutableLiveData<Int>()

    /**
     * The home tab shown; the first tab (services) until one is picked.
     */
    val selectedPage = MutableLiveData(0)

    val tabState = MutableLiveData<TabState>()

    val updateEvents = MutableLiveData<UpdateEvent>()

    /**
     * The user's city, whose services the home tab lists.
     */
    val categories: LiveData<City> = sanaRepository.cityInDB

    /**
     * Loads the service's questionnaire; the services tab, which watches the same repository data,
     * opens the order screen with it.
     */
    fun openService(serviceUUID: String, utm: String) {
        viewModelScope.launch {
            sanaRepository.getQuestionnaire(serviceUUID)
        }
    }

    /**
     * Loads the category's services in the city; the services tab opens them.
     */
    fun openSubService(cityId: Int, categoryUUID: String, title: String?) {
        viewModelScope.launch {
            sanaRepository.getServices(cityId, categoryUUID, title)
        }
    }

    override fun onCleared() {
        super.onCleared()
    }
}
