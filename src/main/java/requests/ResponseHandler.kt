package requests

import android.content.Context
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.newbackend.ServerResponseListener
import com.ixridex.a4client.remote.newbackend.models.ServerError
import okhttp3.ResponseBody
import retrofit2.Call
import java.lang.reflect.Type

/**
 * Parses a raw response of the new backend and hands it to a [ServerResponseListener] the way
 * SanaServer does: loading(false) first, then the body, the error body or the failure.
 */
open class ResponseHandler<R>(
    context: Context?,
    responseType: Type,
    private val listener: ServerResponseListener<in R, in ServerError>
) : RestResponse<R, ServerError>(context, responseType, ServerError::class.java) {

    override fun onResponseRequest(call: Call<ResponseBody>, response: R) {
        listener.loading(false)
        listener.onSuccess(response)
    }

    override fun onErrorRequest(call: Call<ResponseBody>, error: ServerError) {
        listener.loading(false)
        listener.onError(error)
    }

    override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {
        listener.loading(false)
        listener.onFailure(error)
    }
}
