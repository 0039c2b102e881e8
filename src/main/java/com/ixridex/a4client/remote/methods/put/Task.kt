/*
 * Cancels an order by its id and relays the result to a listener. The request carries a newly
 * built no-argument OrderStatusBody together with the order id. The listener sees loading(true)
 * first, then loading(false) followed by onSuccess, onError or onFailure.
 */
package com.ixridex.a4client.remote.methods.put

import android.content.Context
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.body.OrderStatusBody
import com.ixridex.a4client.remote.models.error.CancelOrderError
import com.ixridex.a4client.remote.models.response.CancelOrder
import okhttp3.ResponseBody
import retrofit2.Call

object Task {
    /**
     * The function returns once the request is queued. Nothing here prevents duplicates, so
     * calling it twice for the same order sends two cancel requests.
     */
    fun cancel(context: Context?, orderId:Int, listener: OnServerResponseListener<CancelOrder, CancelOrderError>) {
        listener.loading(true)
        ApiFactory.apiLegacy.cancelOrder(OrderStatusBody(), orderId).enqueue(object : RestResponse<CancelOrder, CancelOrderError>
        (context, CancelOrder::class.java, CancelOrderError::class.java) {
            override fun onResponseRequest(call: Call<ResponseBody>, response: CancelOrder) {
                listener.loading(false)
                listener.onSuccess(response)
            }

            // This path differs from onFailureRequest below. It carries the typed
            // CancelOrderError, while that one carries a raw Throwable.
            override fun onErrorRequest(call: Call<ResponseBody>, error: CancelOrderError) {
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
