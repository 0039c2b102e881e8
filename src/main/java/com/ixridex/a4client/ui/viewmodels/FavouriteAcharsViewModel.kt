/*
 * Gives a screen the repository's favourite-list and delete-result LiveData and starts both
 * requests in viewModelScope. Neither call blocks the caller, and both stop when the ViewModel is
 * cleared. Both LiveData objects are taken from the repository at construction and set to null in
 * onCleared.
 */
package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixridex.a4client.remote.models.response.achar.Achar
import com.ixridex.a4client.remote.models.response.favoriteAchar.FavoriteAcharDeleteResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository

import kotlinx.coroutines.launch

class FavouriteAcharsViewModel(private val sanaRepository: SanaRepository) : ViewModel() {

    private val _favoriteAchars = sanaRepository.favoriteAchars
    val favoriteAchars: LiveData<Resource<List<Achar>, ServerError>> = _favoriteAchars

    private val _deleteFavoriteAchars = sanaRepository.deleteFavoriteAchar
    val deleteFavoriteAchars: LiveData<Resource<FavoriteAcharDeleteResponse, ServerError>> = _deleteFavoriteAchars

    fun getFavouriteAchars(){
        viewModelScope.launch {
            sanaRepository.getFavouriteAchars()
        }
    }

    /**
     * Both ids are passed to the repository by name, so their order in this signature cannot swap
     * orderId and acharId.
     */
    fun delete(acharId : Int, orderId : Int){
        viewModelScope.launch {
            sanaRepository.deleteFavoriteAchar(orderId = orderId, acharId = acharId)
        }
    }

    override fun onCleared() {
        _favoriteAchars.value = null
        _deleteFavoriteAchars.value = null
        super.onCleared()
    }

}
