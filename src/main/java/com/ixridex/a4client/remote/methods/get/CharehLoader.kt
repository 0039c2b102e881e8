/*
 * Requests Chareh from the legacy API and relays the result to a listener, wrapping the call in
 * loading(true) and loading(false) like the other loaders in this package.
 */
package com.ixridex.a4client.remote.methods.get

import android.content.Context
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.error.CharehError
import com.ixridex.a4client.remote.models.response.Chareh
import okhttp3.ResponseBody
import retrofit2.Call

object CharehLoader {
    fun load(context: Context?, listener: OnServerResponseListener<in Chareh, in CharehError>) {
        listener.loading(true)
        val response = ApiFactory.apiLegacy.getChareh()
        // The two class objects given to RestResponse name the types that the success and error
        // callbacks receive; the possibly null context is passed on unchanged.
        response.enqueue(object : RestResponse<Chareh, CharehError>(context, Chareh::class.java, CharehError::class.java) {
            override fun onResponseRequest(call: Call<ResponseBody>, response: Chareh) {
                listener.loading(false)
                listener.onSuccess(response)
            }

            override fun onErrorRequest(call: Call<ResponseBody>, error: CharehError) {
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
