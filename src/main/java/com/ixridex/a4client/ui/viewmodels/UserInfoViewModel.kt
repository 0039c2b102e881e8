/*
 * Exposes the profile, profile-update and avatar-update results held by the repository as
 * read-only LiveData, and starts each matching repository call in viewModelScope. Results are not
 * returned to the caller; they arrive later through those LiveData objects. The profile stored in
 * the database is exposed as its own stream.
 */
package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.ixridex.a4client.remote.newbackend.models.AvatarBody
import com.ixridex.a4client.remote.newbackend.models.ProfileResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository

import kotlinx.coroutines.launch

class UserInfoViewModel(private val sanaRepository: SanaRepository) : ViewModel() {
    private val _profileLiveData = sanaRepository.profileLiveData
    val profile: LiveData<Resource<ProfileResponse, ServerError>>
        get() = _profileLiveData

    /**
     * Handed straight through from the repository, so it emits whatever the repository's database
     * source emits, separately from the network result in profile.
     */
    val profileInDB: LiveData<ProfileResponse> = sanaRepository.userProfileInDB

    private val _updateProfileLiveData = sanaRepository.updateProfile
    val updateProfile: LiveData<Resource<Any, ServerError>>
        get() = _updateProfileLiveData

    private val _updateAvatarLiveData = sanaRepository.updateAvatar
    val updateAvatar: LiveData<Resource<Any, ServerError>>
        get() = _updateAvatarLiveData

    fun getProfile() {
        viewModelScope.launch {
            sanaRepository.getProfile()
        }
    }

    /**
     * The map is passed on unchanged, and the outcome appears in updateProfile, not as a return
     * value.
     */
    fun updateProfile(map: HashMap<String, Any>) {
        viewModelScope.launch {
            sanaRepository.updateProfile(map)
        }
    }

    fun updateAvatar(avatarBody: AvatarBody) {
        viewModelScope.launch {
            sanaRepository.updateAvatar(avatarBody)
        }
    }

    fun insertProfile(userProfile: ProfileResponse) {
        viewModelScope.launch {
            sanaRepository.insertProfile(userProfile)
        }
    }

    /**
     * The three holders are the repository's own objects, so setting them to null also clears them
     * for every other observer of the same repository; otherwise a new screen would receive the
     * last stale result.
     */
    override fun onCleared() {
        _profileLiveData.value = null
        _updateProfileLiveData.value = null
        _updateAvatarLiveData.value = null
        super.onCleared()
    }
}
