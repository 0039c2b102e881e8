/*
 * Fetches a page of achar comments from the legacy API, addressed by next, and passes the outcome
 * to a listener. Loading is switched on before the call is queued and switched off in each
 * callback before the result is delivered.
 */
package com.ixridex.a4client.remote.methods.get

import android.content.Context
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.error.AcharCommentsError
import com.ixridex.a4client.remote.models.response.achar.AcharComments
import okhttp3.ResponseBody
import retrofit2.Call

object CommentsLoader {
    /**
     * next goes to getAcharComments unchanged; load does not check it, so an empty or stale value
     * is passed through as is.
     */
    fun load(
        context: Context?,
        next: String,
        listener: OnServerResponseListener<in AcharComments, in AcharCommentsError>
    ) {
        listener.loading(true)
        val response = ApiFactory.apiLegacy.getAcharComments(next)
        response.enqueue(object : RestResponse<AcharComments, AcharCommentsError>(context, AcharComments::class.java, AcharCommentsError::class.java) {
            override fun onResponseRequest(call: Call<ResponseBody>, response: AcharComments) {
                listener.loading(false)
                listener.onSuccess(response)
            }

            override fun onErrorRequest(call: Call<ResponseBody>, error: AcharCommentsError) {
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
