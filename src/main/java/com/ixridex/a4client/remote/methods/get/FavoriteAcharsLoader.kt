/*
 * Loads the favourite achars for one service from the legacy API and hands the list to a listener.
 * The success payload is a generic List<Achar>, so load builds a Gson Type for RestResponse
 * instead of passing a class object. The loading flag is raised before the call is queued and
 * lowered in every callback before the result is delivered.
 */
package com.ixridex.a4client.remote.methods.get

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.error.FavoriteAcharsError
import com.ixridex.a4client.remote.models.response.achar.Achar
import okhttp3.ResponseBody
import retrofit2.Call
import java.lang.reflect.Type

object FavoriteAcharsLoader {
    fun load(
        context: Context?,
        serviceId: Int,
        listener: OnServerResponseListener<in List<Achar>, in FavoriteAcharsError>
    ) {
        listener.loading(true)
        val response = ApiFactory.apiLegacy.favoriteAcharsByService(serviceId)
        // The anonymous TypeToken subclass keeps the element type Achar, which List::class.java
        // would lose to erasure.
        val type: Type = object : TypeToken<List<Achar>>() {}.type
        response.enqueue(object : RestResponse<List<Achar>, FavoriteAcharsError>(
            context,
            type,
            FavoriteAcharsError::class.java
        ) {
            override fun onResponseRequest(call: Call<ResponseBody>, response: List<Achar>) {
                listener.loading(false)
                listener.onSuccess(response)
            }

            override fun onErrorRequest(call: Call<ResponseBody>, error: FavoriteAcharsError) {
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
