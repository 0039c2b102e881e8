/*
 * Loads one order's details and sends cancel and rebroadcast requests, reporting each through an
 * OnServerResponseListener. load uses the legacy API and yields MyOrder or MyOrderError. cancel
 * and rebroadcast build a call on ApiFactory.api and pass it to enqueueMessage, which yields
 * ServerMessageResponse or ServerMessageError. In every path loading(true) comes before the
 * request is queued, and each callback calls loading(false) before the outcome.
 */
package com.ixridex.a4client.remote.methods.get

import android.content.Context
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.error.MyOrderError
import com.ixridex.a4client.remote.models.error.ServerMessageError
import com.ixridex.a4client.remote.models.response.ServerMessageResponse
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import okhttp3.ResponseBody
import retrofit2.Call

object OrderDetailLoader {
    fun load(
        context: Context?,
        orderId: Int,
        listener: OnServerResponseListener<in MyOrder, in MyOrderError>
    ) {
        // Here the loading flag is raised before the call is created, whereas cancel and
        // rebroadcast create their call first, as an argument, and enqueueMessage raises the flag
        // afterwards.
        listener.loading(true)
        val response = ApiFactory.apiLegacy.getOrderDetails(orderId)
        response.enqueue(object : RestResponse<MyOrder, MyOrderError>(context, MyOrder::class.java, MyOrderError::class.java) {
            override fun onResponseRequest(call: Call<ResponseBody>, response: MyOrder) {
                listener.loading(false)
                listener.onSuccess(response)
            }

            override fun onErrorRequest(call: Call<ResponseBody>, error: MyOrderError) {
                listener.loading(false)
                listener.onError(error)
            }

            override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {
                listener.loading(false)
                listener.onFailure(error)
            }
        })
    }

    /**
     * Cancels the order with the chosen cancel-reason survey answer; the answer says whether
     * cancelling is blocked.
     */
    fun cancel(
        context: Context?,
        orderId: Int,
        surveyId: Long?,
        choiceId: Long?,
        explanation: String?,
        listener: OnServerResponseListener<in ServerMessageResponse, in ServerMessageError>
    ) {
        // Null ids and a null explanation stay in the map as null values; for example, cancel(ctx,
        // 42, 3L, null, "late") builds {survey=3, choice=null, explanation=late} for order 42.
        val body = hashMapOf<String, Any?>("survey" to surveyId, "choice" to choiceId, "explanation" to explanation)
        enqueueMessage(context, ApiFactory.api.cancelOrder(orderId, body), listener)
    }

    /** Sends the order to the pros again under the given title. */
    fun rebroadcast(
        context: Context?,
        orderId: Int,
        title: String,
        listener: OnServerResponseListener<in ServerMessageResponse, in ServerMessageError>
    ) {
        // The title travels in a one-entry map under the key title, so rebroadcast(ctx, 7, "Fix
        // sink", l) sends {title=Fix sink} for order 7.
        enqueueMessage(context, ApiFactory.api.rebroadcast(orderId, hashMapOf("title" to title)), listener)
    }

    /**
     * Takes a call that has been created but not yet sent and queues it, so cancel and rebroadcast
     * differ only in how they build the request; the call must not have been executed already,
     * because Retrofit refuses to run a Call twice.
     */
    private fun enqueueMessage(
        context: Context?,
        call: Call<ResponseBody>,
        listener: OnServerResponseListener<in ServerMessageResponse, in ServerMessageError>
    ) {
        listener.loading(true)
        call.enqueue(object : RestResponse<ServerMessageResponse, ServerMessageError>(context, ServerMessageResponse::class.java, ServerMessageError::class.java) {
            override fun onResponseRequest(call: Call<ResponseBody>, response: ServerMessageResponse) {
                listener.loading(false)
                listener.onSuccess(response)
            }

            override fun onErrorRequest(call: Call<ResponseBody>, error: ServerMessageError) {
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
