/*
 * Fetches the allowed dates from the legacy API and reports the outcome to a listener. load marks
 * loading as started, queues the call without blocking and returns at once. The callbacks receive
 * the body already converted to AllowedDates or AllowedDatesError, or receive a Throwable. Each of
 * the three callbacks clears the loading flag before passing on its result.
 */
package com.ixridex.a4client.remote.methods.get

import android.content.Context
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.error.AllowedDatesError
import com.ixridex.a4client.remote.models.response.allowedDates.AllowedDates
import okhttp3.ResponseBody
import retrofit2.Call

object AllowedDatesObj {
    /**
     * The in projections let a listener typed for a supertype, such as
     * OnServerResponseListener<Any, Any>, be passed here.
     */
    fun load(context: Context?, listener: OnServerResponseListener<in AllowedDates, in AllowedDatesError>) {
        listener.loading(true)
        val response = ApiFactory.apiLegacy.allowedDates()
        response.enqueue(object : RestResponse<AllowedDates, AllowedDatesError>(context, AllowedDates::class.java, AllowedDatesError::class.java) {
            override fun onResponseRequest(call: Call<ResponseBody>, response: AllowedDates) {
                listener.loading(false)
                listener.onSuccess(response)
            }

            override fun onErrorRequest(call: Call<ResponseBody>, error: AllowedDatesError) {
                listener.loading(false)
                listener.onError(error)
            }

            override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {
                listener.loading(false)
                listener.onFailure(error)
            }
        })
    }
}
