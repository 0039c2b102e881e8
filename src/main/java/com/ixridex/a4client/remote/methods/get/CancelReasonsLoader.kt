/*
 * Loads the cancel-reason questions from the legacy API without blocking and forwards the outcome
 * to the caller's listener. The listener gets loading(true) before the request is queued. Each
 * callback calls loading(false) before onSuccess, onError or onFailure, so a listener that hides a
 * progress indicator on loading(false) has already done so when the result arrives.
 */
package com.ixridex.a4client.remote.methods.get

import android.content.Context
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.error.CancelReasonQuestionsError
import com.ixridex.a4client.remote.models.response.cancelReasonQuestions.CancelReasonQuestions
import okhttp3.ResponseBody
import retrofit2.Call

object CancelReasonsLoader {
    fun load(context: Context?, listener: OnServerResponseListener<in CancelReasonQuestions, in CancelReasonQuestionsError>) {
        listener.loading(true)
        val response = ApiFactory.apiLegacy.cancelReasonQuestions()
        response.enqueue(object : RestResponse<CancelReasonQuestions, CancelReasonQuestionsError>(context, CancelReasonQuestions::class.java, CancelReasonQuestionsError::class.java) {
            override fun onResponseRequest(call: Call<ResponseBody>, response: CancelReasonQuestions) {
                listener.loading(false)
                listener.onSuccess(response)
            }

            override fun onErrorRequest(call: Call<ResponseBody>, error: CancelReasonQuestionsError) {
                listener.loading(false)
                listener.onError(error)
            }

            // A failure carries a raw Throwable rather than a parsed CancelReasonQuestionsError,
            // so listeners handle the two error paths separately.
            override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {
                listener.loading(false)
                listener.onFailure(error)
            }
        })
    }
}
