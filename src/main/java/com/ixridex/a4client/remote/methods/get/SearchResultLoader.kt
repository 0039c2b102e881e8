/*
 * Runs a search for a text query within one city and forwards the result to a listener. The
 * loading flag is raised before the request is queued. It is lowered in each of the three outcome
 * callbacks, always before the matching onSuccess, onError or onFailure call.
 */
package com.ixridex.a4client.remote.methods.get

import android.content.Context
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.error.SearchError
import com.ixridex.a4client.remote.models.response.search.SearchResult
import okhttp3.ResponseBody
import retrofit2.Call

object SearchResultLoader {
    /**
     * Context is declared non-null here, so unlike the other loaders in this package a caller
     * cannot pass null. The call returns as soon as the request is queued.
     */
    fun load(context: Context, cityId:Int, query:String, listener: OnServerResponseListener<SearchResult, SearchError>) {
        listener.loading(true)
        ApiFactory.apiLegacy.getSearchResults(cityId, query).enqueue(object : RestResponse<SearchResult, SearchError>
        (context, SearchResult::class.java, SearchError::class.java) {
            override fun onResponseRequest(call: Call<ResponseBody>, response: SearchResult) {
                listener.loading(false)
                listener.onSuccess(response)
            }

            // This path receives the error model, typed as the SearchError class handed to
            // RestResponse above.
            override fun onErrorRequest(call: Call<ResponseBody>, error: SearchError) {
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
