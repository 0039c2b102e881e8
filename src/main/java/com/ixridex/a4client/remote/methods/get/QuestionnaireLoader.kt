/*
 * Requests the rebroadcast questionnaire for one order and passes the outcome to a listener
 * supplied by the caller. The listener gets loading(true) before the call is queued. Then one of
 * three RestResponse overrides fires, carrying a Questionnaire, a QuestionnaireError or a
 * Throwable.
 */
package com.ixridex.a4client.remote.methods.get

import android.content.Context
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.error.QuestionnaireError
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire
import okhttp3.ResponseBody
import retrofit2.Call

object QuestionnaireLoader {
    /**
     * The function returns at once, because Retrofit's enqueue runs the request asynchronously.
     * Results reach the caller later, only through onLoadListener.
     */
    fun loadRebroadcast(context: Context?, orderId:Int, onLoadListener: OnServerResponseListener<Questionnaire, QuestionnaireError>) {
        onLoadListener.loading(true)
        ApiFactory.apiLegacy.getRebroadcasting(orderId).enqueue(object : RestResponse<Questionnaire, QuestionnaireError>
        (context, Questionnaire::class.java, QuestionnaireError::class.java) {
            // Each of the three outcomes clears the loading flag before it delivers its result. A
            // listener reacting to onSuccess, onError or onFailure therefore already sees loading
            // switched off.
            override fun onResponseRequest(call: Call<ResponseBody>, response: Questionnaire) {
                onLoadListener.loading(false)
                onLoadListener.onSuccess(response)
            }

            override fun onErrorRequest(call: Call<ResponseBody>, error: QuestionnaireError) {
                onLoadListener.loading(false)
                onLoadListener.onError(error)
            }

            override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {
                onLoadListener.loading(false)
                onLoadListener.onFailure(error)
            }
        })
    }
}
