/*
 * Fetches the transactions described by a TransactionBody and hands the outcome to a listener. The
 * body goes straight through to the legacy API call without changes. The anonymous RestResponse is
 * given the success and error model classes, which match the types its overrides receive. Every
 * path lowers the loading flag raised at the start before delivering its result.
 */
package com.ixridex.a4client.remote.methods.get

import android.content.Context
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.models.body.TransactionBody
import com.ixridex.a4client.remote.models.error.TransactionError
import com.ixridex.a4client.remote.models.response.transactions.TransactionsResponse
import okhttp3.ResponseBody
import retrofit2.Call

object TransactionsLoader {
    /**
     * A null context is accepted and forwarded to RestResponse as it is.
     */
    fun load(context: Context?, transactionBody: TransactionBody, listener: OnServerResponseListener<TransactionsResponse, TransactionError>) {
        listener.loading(true)
        ApiFactory.apiLegacy.getTransactions(transactionBody).enqueue(object : RestResponse<TransactionsResponse, TransactionError>
        (context, TransactionsResponse::class.java, TransactionError::class.java) {
            override fun onResponseRequest(call: Call<ResponseBody>, response: TransactionsResponse) {
                listener.loading(false)
                listener.onSuccess(response)
            }

            override fun onErrorRequest(call: Call<ResponseBody>, error: TransactionError) {
                listener.loading(false)
                listener.onError(error)
            }

            // The Throwable is forwarded unchanged, with no error model wrapped around it.
            override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {
                listener.loading(false)
                listener.onFailure(error)
            }
        })
    }
}
