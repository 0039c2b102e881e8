package com.ixridex.a4client.ui.newbackend.profile

import android.content.Context
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.error.PushNotifTokenError
import com.ixridex.a4client.remote.models.response.PushNotifToken
import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Call

/**
 * The answer to clearing the push id on log-out. Log-out does not wait for it, so every outcome
 * is ignored.
 */
class PushIdCallback(context: Context, responseClass: Type, errorClass: Type) :
    RestResponse<PushNotifToken, PushNotifTokenError>(context, responseClass, errorClass) {
    override fun onResponseRequest(call: Call<ResponseBody>, response: PushNotifToken) {
    }

    override fun onErrorRequest(call: Call<ResponseBody>, error: PushNotifTokenError) {
    }

    override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {
    }
}
