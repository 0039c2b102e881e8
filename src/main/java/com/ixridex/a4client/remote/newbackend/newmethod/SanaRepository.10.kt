package com.ixridex.a4client.remote.newbackend.newmethod

import com.ixridex.a4client.extensions.toPriceEnquiryError
import com.ixridex.a4client.extensions.toServerError
import com.ixridex.a4client.remote.models.body.FavoriteAcharBody
import com.ixridex.a4client.remote.models.body.OrderRequest
import com.ixridex.a4client.remote.models.body.PriceEnquiryBody
import com.ixridex.a4client.remote.models.body.PriceInquireBody
import com.ixridex.a4client.remote.newbackend.APIs
import com.ixridex.a4client.ui.Event
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

class SanaRepository constructor(
    private val api: APIs,
) {

    suspend fun deleteFavoriteAchar(acharId: Int, orderId: Int) {
        try {
            withContext(Dispatchers.IO) {
                // postValue is used because this runs on an IO thread.
                deleteFavoriteAchar.postValue(Resource.loading())

                val acharBody = FavoriteAcharBody(acharId, orderId)

                val response = api.removeFavoriteAchar(acharBody)

                // cancel() does not stop this block at once; the rest still runs, then withContext
                // throws CancellationException, which the first catch handles.
                if (!response.checkIfBearerOk()) {
                    cancel()
                }

                if (response.isSuccessful) {
                    deleteFavoriteAchar.postValue(
                        Resource.success(
                            response.body(),
                            acharId
                        )
                    )
                } else {
                    deleteFavoriteAchar.postValue(Resource.error(response.errorBody()?.string().toServerError()))
                }
            }
        } catch (e: CancellationException) {
            // A cancelled call posts null rather than an error.
            deleteFavoriteAchar.postValue(null)

        } catch (e: Exception) {
            deleteFavoriteAchar.postValue(Resource.error(null))
        }
    }

    suspend fun priceEnquireForTaskFinish(priceInquireBody: PriceInquireBody) {
        try {
            withContext(Dispatchers.IO) {
                priceEnquiry.postValue(Event(Resource.loading()))

                val response = api.priceEnquiryForTaskFinish(priceInquireBody)

                if (!response.checkIfBearerOk()) {
                    cancel()
                }

                if (response.isSuccessful) {
                    priceEnquiry.postValue(Event(Resource.success(response.body())))
                } else {
                    priceEnquiry.postValue(Event(Resource.error(response.errorBody()?.string().toServerError())))
                }
            }
        } catch (e: CancellationException) {
            priceEnquiry.postValue(null)

        } catch (e: Exception) {
            priceEnquiry.postValue(Event(Resource.error(null)))
        }
    }

    suspend fun priceEnquireForAddOrder(
        body: PriceEnquiryBody,
        answer: OrderRequest.Answer? = null
    ) {
        try {
            withContext(Dispatchers.IO) {
                priceEnquiry2.postValue(Event(Resource.loading()))

                val response = api.priceEnquiryForAddOrder(body)

                if (!response.checkIfBearerOk()) {
                    cancel()
                }

                if (response.isSuccessful) {
                    // The caller's answer travels with the result so observers get both together.
                    priceEnquiry2.postValue(Event(Resource.success(response.body(), answer)))
                } else {
                    priceEnquiry2.postValue(Event(Resource.error(response.errorBody()?.string().toPriceEnquiryError().apply {
                        // The parsed error may be null, hence the safe call; otherwise it carries
                        // the HTTP status code.
                        this?.statusCode = response.code()
                    })))
                }
            }
        } catch (e: CancellationException) {
            priceEnquiry2.postValue(null)

        } catch (e: Exception) {
            priceEnquiry2.postValue(Event(Resource.error(null)))
        }
    }
}
