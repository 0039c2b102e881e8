package com.ixridex.a4client.ui.history.orderDetails.fragments

import android.content.Context
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.error.CancelReasonPostError
import com.ixridex.a4client.remote.models.response.CancelReason
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * All handlers are empty, so the reason report's outcome is never shown and never affects the
 * completed cancellation.
 */
class CancelReasonCallback(
    context: Context,
    responseType: Type,
    errorType: Type
) : RestResponse<CancelReason, CancelReasonPostError>(context, responseType, errorType) {

    override fun onResponseRequest(call: Call<ResponseBody>, response: CancelReason) {
    }

    override fun onErrorRequest(call: Call<ResponseBody>, error: CancelReasonPostError) {
    }

    override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {
    }
}
