package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository

class HomeViewModel(private val sanaRepository: SanaRepository) : ViewModel() {
    /**
     * Holds no value until set, so observers get nothing before the first page.
     */
    var page = MutableLiveData<Int>()

    override fun onCleared() {
        super.onCleared()
    }
}
