/*
 * Connects the city screens to the repository: the server city list and the default-city update
 * result arrive as LiveData, while the chosen city is read from the local database. Saving locally
 * (saveCity) and setting the default on the server (putDefaultCityToServer) are separate calls, so
 * a caller that wants both must invoke each.
 */
package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixridex.a4client.remote.models.response.City
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository
import kotlinx.coroutines.launch

class CitiesViewModel(private val sanaRepository: SanaRepository): ViewModel() {

    // Avoid setValue directly
    private val _citiesLiveData =
        sanaRepository.cities
    val cities = _citiesLiveData as LiveData<Resource<List<City>, ServerError>>

    private val _putCity = sanaRepository.putCity
    val updateCity = _putCity as LiveData<Resource<City, ServerError>>

    /**
     * The city kept in the local database; null until one is chosen.
     */
    val selectedCity: LiveData<City> = sanaRepository.cityInDB

    val searchQuery = MutableLiveData<String>()

    /**
     * This is an alias of fetchCities; saveFavoriteCity likewise only forwards to
     * putDefaultCityToServer.
     */
    fun loadCities() = fetchCities()

    fun saveCity(city: City) {
        viewModelScope.launch {
            sanaRepository.insertCity(city)
        }
    }

    fun saveFavoriteCity(city: City) = putDefaultCityToServer(city)

    fun fetchCities() {
        viewModelScope.launch {
            sanaRepository.getCities()
        }
    }

    fun putDefaultCityToServer(city: City) {
        viewModelScope.launch {
            sanaRepository.putDefaultCityToServer(city)
        }
    }

    override fun onCleared() {
        // selectedCity is left untouched because it tracks the database; only the two
        // server-result LiveData are reset.
        _citiesLiveData.value = null
        _putCity.value = null
        super.onCleared()
    }
}
