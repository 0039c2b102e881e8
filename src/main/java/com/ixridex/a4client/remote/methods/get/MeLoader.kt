/*
 * Retrieves data from the legacy me() endpoint and reports it through a listener as UserInfo,
 * MeError or a Throwable. loading(true) is called before the call is queued, and loading(false) is
 * called at the start of each callback.
 */
package com.ixridex.a4client.remote.methods.get

import android.content.Context
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.error.MeError
import com.ixridex.a4client.remote.models.response.UserInfo
import okhttp3.ResponseBody
import retrofit2.Call

object MeLoader {
    fun load(context: Context?, listener: OnServerResponseListener<in UserInfo, in MeError>) {
        listener.loading(true)
        // enqueue returns immediately, so load returns before any callback has run; callers cannot
        // rely on the listener having been notified by then.
        val result = ApiFactory.apiLegacy.me()
        result.enqueue(object : RestResponse<UserInfo, MeError>(context, UserInfo::class.java, MeError::class.java) {
            override fun onResponseRequest(call: Call<ResponseBody>, response: UserInfo) {
                listener.loading(false)
                listener.onSuccess(response)
            }

            override fun onErrorRequest(call: Call<ResponseBody>, error: MeError) {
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
