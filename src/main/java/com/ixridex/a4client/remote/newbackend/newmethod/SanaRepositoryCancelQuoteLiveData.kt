/*
 * Supplies a new MutableLiveData for quote-cancel results on each call, so every holder it returns
 * is independent and has no value until set.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.MutableLiveData
import com.ixridex.a4client.remote.models.response.QuoteCancelResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError

internal object SanaRepositoryCancelQuoteLiveData : () -> MutableLiveData<Resource<QuoteCancelResponse, ServerError>> {
    override fun invoke(): MutableLiveData<Resource<QuoteCancelResponse, ServerError>> {
        return MutableLiveData()
    }
}
