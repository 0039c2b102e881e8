/*
 * Handles the result of the cancel-reason post. `RestResponse` is given the success and error
 * model types to parse into. Each of its three callbacks has an empty body: the one for a parsed
 * success, the one for a transport failure and the one for a parsed error.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import android.content.Context
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.error.CancelReasonPostError
import com.ixridex.a4client.remote.models.response.CancelReason
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Call

// The outcome of posting a cancel reason is ignored.
class PostCancelReasonResponse(context: Context, modelClass: Type, errorClass: Type) :
        RestResponse<CancelReason, CancelReasonPostError>(context, modelClass, errorClass) {
    override fun onResponseRequest(call: Call<ResponseBody>, response: CancelReason) {

    }

    override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {

    }

    override fun onErrorRequest(call: Call<ResponseBody>, error: CancelReasonPostError) {

    }

}
