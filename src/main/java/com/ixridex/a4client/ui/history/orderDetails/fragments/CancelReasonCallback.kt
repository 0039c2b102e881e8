/*
 * Binds a REST handler to the CancelReason success type and the CancelReasonPostError error type.
 * The context and both Type values pass unchanged to RestResponse.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import android.content.Context
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.error.CancelReasonPostError
import com.ixridex.a4client.remote.models.response.CancelReason
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Call

class CancelReasonCallback(context: Context, responseClass: Type, errorClass: Type) : RestResponse<CancelReason, CancelReasonPostError>(context, responseClass, errorClass) {
    /**
     * All three handlers have empty bodies, so this class adds no reaction to a success, a server
     * error or a network failure.
     */
    override fun onResponseRequest(call: Call<ResponseBody>, response: CancelReason) {
    }

    override fun onErrorRequest(call: Call<ResponseBody>, error: CancelReasonPostError) {
    }

    override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {
    }
}
