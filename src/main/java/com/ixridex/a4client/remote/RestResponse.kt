/*
 * Retrofit callback that parses the raw ResponseBody with Gson and routes the result to three
 * abstract hooks. A 2xx reply is parsed as responseType for onResponseRequest, and other codes are
 * parsed as errorType for onErrorRequest, except a 401 while logged in, which resets the app.
 * Parsing errors, hook exceptions and transport failures reach onFailureRequest. Nothing is
 * delivered when the context is null or is an Activity that is finishing or destroyed.
 */
package com.ixridex.a4client.remote

import android.app.Activity
import android.content.Context

import com.google.gson.Gson
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.utils.PrefUtil
import com.ixridex.a4client.utils.UserConfig

import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Both types are passed at runtime because R and E are erased; a generic target such as a list
 * needs a TypeToken's type.
 */
abstract class RestResponse<R, E> protected constructor(
    private val context: Context?,
    private val responseType: Type,
    private val errorType: Type
) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // With no context, the reply is dropped and no hook runs.
        if (context == null) {
            return
        }
        if (context is Activity) {
            if (context.isDestroyed || context.isFinishing) {
                return
            }
        }


        if (response.isSuccessful) {
            try {
                // string() consumes the body; a null body on a success code makes !! throw, and
                // the catch sends that to onFailureRequest.
                val jsonBody = response.body()!!.string()
                val parsedObject: R = Gson().fromJson(jsonBody, responseType)
                if (parsedObject is BaseResponse) {
                    // A 201 reply, for example, leaves statusCode at 201 on models that extend
                    // BaseResponse.
                    parsedObject.statusCode = response.code()
                }
                onResponseRequest(call, parsedObject)
            } catch (e: Exception) {
                e.printStackTrace()
                // An exception from onResponseRequest also lands here, and this nested try keeps a
                // failing onFailureRequest from escaping the callback.
                try {
                    onFailureRequest(call, e)
                } catch (failure: Exception) {
                    failure.printStackTrace()
                }
            }

        } else {

            // Only a logged-in user's 401 counts as an expired credential; when logged out, a 401
            // is parsed below like any other error.
            if (UserConfig.isLoggedIn()) {
                when {
                    response.code() == 401 -> {
                        // Clears stored preferences, shows an invalid-password toast and restarts
                        // the app, and no subclass hook runs.
                        PrefUtil.clear()
                        context.toast("رمز عبور شما نامعتبر است!")
                        SanaApp.restart()
                        return
                    }
                    else -> {
                        try {
                            // A malformed error body makes Gson throw, so it is reported through
                            // onFailureRequest instead of onErrorRequest.
                            val jsonError = response.errorBody()!!.string()
                            val parsedError: E = Gson().fromJson(jsonError, errorType)
                            if (parsedError is BaseResponse) {
                                parsedError.statusCode = response.code()
                            }
                            onErrorRequest(call, parsedError)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            try {
                                onFailureRequest(call, e)
                            } catch (failure: Exception) {
                                failure.printStackTrace()
                            }
                        }
                    }
                }
            } else {
                // This branch handles every non-2xx code alike, 401 included.
                try {
                    val jsonError = response.errorBody()!!.string()
                    val parsedError: E = Gson().fromJson(jsonError, errorType)
                    if (parsedError is BaseResponse) {
                        parsedError.statusCode = response.code()
                    }
                    onErrorRequest(call, parsedError)
                } catch (e: Exception) {
                    e.printStackTrace()
                    try {
                        onFailureRequest(call, e)
                    } catch (failure: Exception) {
                        failure.printStackTrace()
                    }
                }
            }

        }
    }

    /**
     * Transport errors such as no network or a timeout arrive here under the same context checks.
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        if (context == null) {
            return
        }
        if (context is Activity) {
            if (context.isDestroyed || context.isFinishing) {
                return
            }
        }
        try {
            onFailureRequest(call, t)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Receives the parsed R for 2xx replies; anything it throws is re-reported to
     * onFailureRequest.
     */
    abstract fun onResponseRequest(call: Call<ResponseBody>, response: R)

    abstract fun onErrorRequest(call: Call<ResponseBody>, error: E)

    /**
     * Receives transport errors as well as exceptions from parsing or from the other two hooks.
     */
    abstract fun onFailureRequest(call: Call<ResponseBody>, error: Throwable)
}
