/*
 * Holds one ProList for a screen; proList is lateinit, so reading it before it is assigned throws.
 */
package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.ViewModel

import com.ixridex.a4client.remote.newbackend.models.ProList
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository

class ProListViewModel(private val sanaRepository: SanaRepository) : ViewModel() {

    lateinit var proList : ProList

    override fun onCleared() {
        super.onCleared()
    }
}
