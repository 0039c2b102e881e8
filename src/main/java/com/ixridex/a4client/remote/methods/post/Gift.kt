/*
 * Posts a gift card request body and reports the server's answer through a listener. It follows
 * the same sequence as the sibling request helpers. That sequence is loading(true), an
 * asynchronous enqueue, then one of three callbacks, each calling loading(false) before onSuccess,
 * onError or onFailure.
 */
package com.ixridex.a4client.remote.methods.post

import android.content.Context
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.body.GiftBody
import com.ixridex.a4client.remote.models.error.GiftError
import com.ixridex.a4client.remote.models.response.GiftResponse
import okhttp3.ResponseBody
import retrofit2.Call

object Gift {
    /**
     * The body is sent unchanged and this function checks none of its fields, so any checking
     * belongs to the caller.
     */
    fun post(context: Context?, body: GiftBody, listener: OnServerResponseListener<GiftResponse, GiftError> ) {
        listener.loading(true)
        ApiFactory.apiLegacy.postGiftCard(body).enqueue(object : RestResponse<GiftResponse, GiftError>
        (context, GiftResponse::class.java, GiftError::class.java) {
            // The response arrives typed as GiftResponse, matching the class passed to
            // RestResponse.
            override fun onResponseRequest(call: Call<ResponseBody>, response: GiftResponse) {
                listener.loading(false)
                listener.onSuccess(response)
            }

            override fun onErrorRequest(call: Call<ResponseBody>, error: GiftError) {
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
