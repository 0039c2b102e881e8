/*
 * Singleton that turns each backend call on ApiFactory.api into callbacks on a
 * ServerResponseListener. Every method follows the same order. It calls loading(true)
 * synchronously and then enqueues the call, which runs asynchronously. Whichever RestResponse
 * override is invoked calls loading(false) and then onSuccess, onError or onFailure. RestResponse
 * receives the context and the success and error classes, and hands each override either a
 * converted value or the Throwable. No state is kept between calls.
 */
package com.ixridex.a4client.remote.newbackend

import android.content.Context
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.newbackend.models.RatingLabels
import com.ixridex.a4client.remote.newbackend.models.ScoreBody
import com.ixridex.a4client.remote.newbackend.models.ScoresResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError
import okhttp3.ResponseBody
import org.json.JSONException
import retrofit2.Call

object SanaServer {

    /**
     * The in-projections accept listeners declared for supertypes. For example, a
     * ServerResponseListener<Any, Any> can be passed here and will receive RatingLabels and
     * ServerError.
     */
    fun getRatingLabels(context: Context?, listener: ServerResponseListener<in RatingLabels, in ServerError>) {
        listener.loading(true);
        // RatingLabels and ServerError are the classes that RestResponse is told to convert a
        // success body and an error body into.
        ApiFactory.api.getRatingLabels().enqueue(object : RestResponse<RatingLabels, ServerError>(context, RatingLabels::class.java, ServerError::class.java) {
            // Mirrors the checked exception declared on the listener's onSuccess. Anything that
            // onSuccess throws leaves this callback after loading(false) has already run.
            @Throws(JSONException::class)
            override fun onResponseRequest(call: Call<ResponseBody>, response: RatingLabels) {
                // Clearing the loading state before onSuccess means the listener has already seen
                // loading(false), even if its onSuccess throws.
                listener.loading(false);
                listener.onSuccess(response);
            }

            override fun onErrorRequest(call: Call<ResponseBody>, error: ServerError) {
                listener.loading(false);
                listener.onError(error);
            }

            // A failure carries a Throwable instead of a converted ServerError, and it goes to
            // onFailure.
            override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {
                listener.loading(false);
                listener.onFailure(error);
            }
        })
    }

    /**
     * The success type is invariant Any?, so the listener must use exactly Any? as its first type
     * argument. The error side still accepts supertypes of ServerError.
     */
    fun getConfigs(context: Context?, listener: ServerResponseListener<Any?, in ServerError>) {
        listener.loading(true);
        // Any::class.java leaves the success payload untyped, so callers must inspect or cast it
        // themselves.
        ApiFactory.api.getConfigs().enqueue(object : RestResponse<Any, ServerError>(context, Any::class.java, ServerError::class.java) {
            @Throws(JSONException::class)
            override fun onResponseRequest(call: Call<ResponseBody>, response: Any) {
                listener.loading(false);
                listener.onSuccess(response);
            }

            override fun onErrorRequest(call: Call<ResponseBody>, error: ServerError) {
                listener.loading(false);
                listener.onError(error);
            }

            override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {
                listener.loading(false);
                listener.onFailure(error);
            }
        })
    }

    /**
     * serviceUUID is passed unchanged to the API call and is not checked here.
     */
    fun getScores(context: Context?, serviceUUID: String, listener: ServerResponseListener<in ScoresResponse, in ServerError>) {
        listener.loading(true);
        ApiFactory.api.getScores(serviceUUID).enqueue(object : RestResponse<ScoresResponse, ServerError>(context, ScoresResponse::class.java, ServerError::class.java) {
            @Throws(JSONException::class)
            override fun onResponseRequest(call: Call<ResponseBody>, response: ScoresResponse) {
                listener.loading(false);
                listener.onSuccess(response);
            }

            override fun onErrorRequest(call: Call<ResponseBody>, error: ServerError) {
                listener.loading(false);
                listener.onError(error);
            }

            override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {
                listener.loading(false);
                listener.onFailure(error);
            }
        })
    }

    /**
     * The ScoreBody is passed to the API call as it is, and the success value is untyped, as in
     * getConfigs.
     */
    fun postScores(context: Context?, scoreBody: ScoreBody, listener: ServerResponseListener<Any?, in ServerError>) {
        listener.loading(true);
        ApiFactory.api.postScores(scoreBody).enqueue(object : RestResponse<Any, ServerError>(context, Any::class.java, ServerError::class.java) {
            @Throws(JSONException::class)
            override fun onResponseRequest(call: Call<ResponseBody>, response: Any) {
                listener.loading(false);
                listener.onSuccess(response);
            }

            override fun onErrorRequest(call: Call<ResponseBody>, error: ServerError) {
                listener.loading(false);
                listener.onError(error);
            }

            override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {
                listener.loading(false);
                listener.onFailure(error);
            }
        })
    }

    /**
     * The map entries are forwarded unchanged to postUrgentMessage, and the callbacks keep the
     * same order as in the other methods.
     */
    fun sos(context: Context?, map: HashMap<String,String>, listener: ServerResponseListener<Any?, in ServerError>) {
        listener.loading(true);
        ApiFactory.api.postUrgentMessage(map).enqueue(object : RestResponse<Any, ServerError>(context, Any::class.java, ServerError::class.java) {
            @Throws(JSONException::class)
            override fun onResponseRequest(call: Call<ResponseBody>, response: Any) {
                listener.loading(false);
                listener.onSuccess(response);
            }

            override fun onErrorRequest(call: Call<ResponseBody>, error: ServerError) {
                listener.loading(false);
                listener.onError(error);
            }

            override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {
                listener.loading(false);
                listener.onFailure(error);
            }
        })
    }
}
