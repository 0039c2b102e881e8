/*
 * Starts credit-charge requests through two repository calls that differ only in the method they
 * target. It exposes each outcome as read-only LiveData of an Event-wrapped Resource.
 */
package com.ixridex.a4client.ui.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ixridex.a4client.remote.models.body.PaymentBody
import com.ixridex.a4client.remote.models.response.ChargeCreditMellatResponse
import com.ixridex.a4client.remote.newbackend.models.ChargeCreditSamanResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.SanaRepository
import com.ixridex.a4client.ui.Event
import kotlinx.coroutines.launch

class ChargeCreditViewModel(private val sanaRepository: SanaRepository) : ViewModel() {

    // Avoid setValue directly
    private val _chargeCreditMellat =
        sanaRepository.chargeCreditMellat
    val chargeCreditMellat =
        _chargeCreditMellat as LiveData<Event<Resource<ChargeCreditMellatResponse, ServerError>>>

    private val _chargeCreditSaman =
        sanaRepository.chargeCreditSaman
    val chargeCreditSaman =
        _chargeCreditSaman as LiveData<Event<Resource<ChargeCreditSamanResponse, ServerError>>>

    fun chargeCreditMellat(amount: String) {
        viewModelScope.launch {
            // The amount is passed as given, as a String, with no parsing or validation here; the
            // second argument is a fixed URI shared by both charge methods.
            val body = PaymentBody(amount, "achareh://charge/updatedMain")
            sanaRepository.chargeCreditMellat(body)
        }
    }

    fun chargeCreditSaman(amount: String) {
        viewModelScope.launch {
            val body = PaymentBody(amount, "achareh://charge/updatedMain")
            sanaRepository.chargeCreditSaman(body)
        }
    }

    override fun onCleared() {
        // Both repository-owned LiveData are reset so a later screen does not receive the previous
        // charge result; observers must handle null.
        _chargeCreditMellat.value = null
        _chargeCreditSaman.value = null
        super.onCleared()
    }
}
