/*
 * Retrofit endpoints for orders, favorites, app updates, search, polls, gift cards, accounting,
 * invoices, payments and image upload. Every method returns an unexecuted Call<ResponseBody>, so
 * the caller's callback, such as RestResponse, parses the raw body with Gson.
 */
package com.ixridex.a4client.remote

import com.ixridex.a4client.remote.models.body.CancelReasonBody
import com.ixridex.a4client.remote.models.body.ClientCallEvent
import com.ixridex.a4client.remote.models.body.FavoriteAcharBody
import com.ixridex.a4client.remote.models.body.ForceUpdateBody
import com.ixridex.a4client.remote.models.body.GiftBody
import com.ixridex.a4client.remote.models.body.InvoiceBody
import com.ixridex.a4client.remote.models.body.NewPushNotifToken
import com.ixridex.a4client.remote.models.body.OrderStatusBody
import com.ixridex.a4client.remote.models.body.PaymentMethod
import com.ixridex.a4client.remote.models.body.TransactionBody
import com.ixridex.a4client.remote.models.body.UpdateBody

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface Apis {
    /**
     * A path starting with "/" resolves against the host root of the base URL, dropping any path
     * segment in the base URL.
     */
    @PUT("/api/pushnotification/")
    fun putPushNotifToken(@Body putTokenBody: NewPushNotifToken): Call<ResponseBody>

    @GET("/api/orders/{id}")
    fun getOrderDetails(@Path("id") orderId: Int): Call<ResponseBody>

    @POST("/api/metadata/appupdates/check/")
    fun checkUpdate(
        @Body updateBody: UpdateBody
    ): Call<ResponseBody>

    @GET("/api/chareh")
    fun getChareh(): Call<ResponseBody>

    /**
     * The caller supplies the address; an absolute URL replaces the base URL, and a relative one
     * is resolved against it.
     */
    @GET
    fun getAcharComments(
        @Url url: String
    ): Call<ResponseBody>

    /**
     * Shares the order path with getOrderDetails but sends an OrderStatusBody with PUT.
     */
    @PUT("/api/orders/{id}")
    fun cancelOrder(@Body orderBody: OrderStatusBody, @Path("id") orderId: Int): Call<ResponseBody>

    @GET("/api/me/")
    fun me(): Call<ResponseBody>

    @GET("/api/me/favorite/achar/")
    fun favoriteAcharsByService(@Query("service_id") serviceId: Int): Call<ResponseBody>

    @POST("/api/me/favorite/achar/")
    fun postFavoriteAchar(@Body safeBody: FavoriteAcharBody): Call<ResponseBody>

    @HTTP(method = "DELETE", path = "/api/me/favorite/achar/", hasBody = true)
    fun removeFavoriteAchar(
        @Body safeBody: FavoriteAcharBody
    ): Call<ResponseBody>

    /**
     * The path id is a quote id, not an order id.
     */
    @PUT("/api/order/quote/{id}")
    fun putClientCallEvent(@Body safeBody: ClientCallEvent, @Path("id") quoteId: Int): Call<ResponseBody>

    @GET("/api/orders/notrate")
    fun notRate(): Call<ResponseBody>

    @GET("/api/orders/rebroadcasting/")
    fun getRebroadcasting(@Query("order_id") orderId: Int): Call<ResponseBody>

    @GET("/api/search/")
    fun getSearchResults(@Query("city_id") cityId: Int, @Query("q") query: String): Call<ResponseBody>

    @POST("/api/version_check/")
    fun forceUpdate(@Body forceUpdateBody: ForceUpdateBody): Call<ResponseBody>

    /**
     * The role and status filters are fixed in the path, so callers pass no parameters.
     */
    @GET("/api/poll_question/?role=karfarma&status=Cancel")
    fun cancelReasonQuestions(): Call<ResponseBody>

    @POST("/api/poll_score/")
    fun postCancelReason(
        @Body orderBody: CancelReasonBody
    ): Call<ResponseBody>

    @POST("/api/accounting/charge_gift_card/")
    fun postGiftCard(
        @Body giftBody: GiftBody
    ): Call<ResponseBody>

    @GET("/api/dates_check/")
    fun allowedDates(): Call<ResponseBody>

    /**
     * Uses POST so that a TransactionBody can be sent with the request.
     */
    @POST("/api/accounting/")
    fun getTransactions(@Body safeBody: TransactionBody): Call<ResponseBody>

    @POST("/api/orders/invoice/")
    fun postInvoice(@Body invoiceBody: InvoiceBody): Call<ResponseBody>

    /**
     * Sends one prebuilt multipart part; its form field name and file content come from the
     * caller's MultipartBody.Part.
     */
    @Multipart
    @POST("/v2/uploads/images/")
    fun uploadImage(
        @Part files: MultipartBody.Part
    ): Call<ResponseBody>

    /**
     * The order id goes in the path and the chosen PaymentMethod in the JSON body.
     */
    @POST("/api/orders/{id}/payment/")
    fun handlePaymentMethod(
        @Path("id") id: Int,
        @Body paymentMethod: PaymentMethod
    ): Call<ResponseBody>
}
