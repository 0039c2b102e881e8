/*
 * Retrofit interface of the new backend, built by ApiFactory, whose interceptor adds
 * Accept-Language and, when a token is stored, Authorization to each call. Every fixed path starts
 * with a slash, so Retrofit resolves it from the host root of the base URL and drops any path the
 * base URL has; the @Url methods take a whole address instead. A suspending method returning
 * Response does not throw on an HTTP error status, so the caller checks isSuccessful and reads
 * errorBody, though network failures still throw. A Call method sends nothing until it is enqueued
 * or executed, and an enqueued callback runs on the main thread through ApiFactory's executor.
 */
package com.ixridex.a4client.remote.newbackend

import com.ixridex.a4client.remote.models.body.CancelQuoteBody
import com.ixridex.a4client.remote.models.body.DefaultCity
import com.ixridex.a4client.remote.models.body.FavoriteAcharBody
import com.ixridex.a4client.remote.models.body.NewAddress
import com.ixridex.a4client.remote.models.body.OrderRequest
import com.ixridex.a4client.remote.models.body.PaymentBody
import com.ixridex.a4client.remote.models.body.PaymentMethod
import com.ixridex.a4client.remote.models.body.PriceEnquiryBody
import com.ixridex.a4client.remote.models.body.PriceInquireBody
import com.ixridex.a4client.remote.models.body.SelectQuote
import com.ixridex.a4client.remote.models.body.TaskFinishBody
import com.ixridex.a4client.remote.models.body.TransactionBody
import com.ixridex.a4client.remote.models.response.Address
import com.ixridex.a4client.remote.models.response.ChargeCreditMellatResponse
import com.ixridex.a4client.remote.models.response.City
import com.ixridex.a4client.remote.models.response.Invoice
import com.ixridex.a4client.remote.models.response.OrderResponse
import com.ixridex.a4client.remote.models.response.PriceEnquiryResponse
import com.ixridex.a4client.remote.models.response.Quote
import com.ixridex.a4client.remote.models.response.QuoteCancelResponse
import com.ixridex.a4client.remote.models.response.Region
import com.ixridex.a4client.remote.models.response.TaskFinishModel
import com.ixridex.a4client.remote.models.response.achar.Achar
import com.ixridex.a4client.remote.models.response.favoriteAchar.FavoriteAcharDeleteResponse
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.remote.models.response.questionnaire.Questionnaire
import com.ixridex.a4client.remote.models.response.search.SearchResult
import com.ixridex.a4client.remote.models.response.transactions.TransactionsResponse
import com.ixridex.a4client.remote.newbackend.models.Assets
import com.ixridex.a4client.remote.newbackend.models.AvatarBody
import com.ixridex.a4client.remote.newbackend.models.CategoriesResponse
import com.ixridex.a4client.remote.newbackend.models.ChargeCreditSamanResponse
import com.ixridex.a4client.remote.newbackend.models.FAQResponse
import com.ixridex.a4client.remote.newbackend.models.HomeData2
import com.ixridex.a4client.remote.newbackend.models.LoginResponse
import com.ixridex.a4client.remote.newbackend.models.OrderHistory
import com.ixridex.a4client.remote.newbackend.models.Phone
import com.ixridex.a4client.remote.newbackend.models.ProList
import com.ixridex.a4client.remote.newbackend.models.ProfileResponse
import com.ixridex.a4client.remote.newbackend.models.ScoreBody
import com.ixridex.a4client.remote.newbackend.models.ScoresResponse
import com.ixridex.a4client.remote.newbackend.models.ServiceGroupResponse
import com.ixridex.a4client.remote.newbackend.models.ServicesResponse
import com.ixridex.a4client.remote.newbackend.models.UserBody
import com.ixridex.a4client.remote.newbackend.models.UserResponse
import com.ixridex.a4client.remote.newbackend.models.Verify
import com.ixridex.a4client.remote.newbackend.models.VerifyResponse

import ga.TokenRequest

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The new backend. Suspending calls return the parsed Response for SanaRepository; the Call ones
 * return the raw ResponseBody for SanaServer's RestResponse callbacks.
 */
interface APIs {

    //------------ACCOUNT-------------------------------------

    @POST("/v2/accounts/login/")
    suspend fun login(@Body phone: Phone): Response<LoginResponse>

    /**
     * Second step of sign-in, sending the Verify body after login has answered.
     */
    @POST("/v2/accounts/verify/")
    suspend fun verify(@Body verify: Verify): Response<VerifyResponse>

    /**
     * The UserBody goes out as a JSON object through the Gson converter, and the answer is the
     * updated user.
     */
    @PATCH("/v2/accounts/user/")
    suspend fun updateUser(@Body userBody: UserBody): Response<UserResponse>

    /**
     * The parsed profile; getProfileCall serves the same path raw for callback-style callers.
     */
    @GET("/v2/accounts/profile/")
    suspend fun getProfile(): Response<ProfileResponse>

    /**
     * Same endpoint as getProfile, returned unparsed for the caller to read.
     */
    @GET("/v2/accounts/profile/")
    fun getProfileCall(): Call<ResponseBody>

    /**
     * Each map entry becomes a key of the JSON body, so the request holds exactly the keys the
     * caller puts in the map.
     */
    @PATCH("/v2/accounts/profile/")
    suspend fun updateProfile(@Body map: HashMap<String, Any>?): Response<ProfileResponse>

    /**
     * Answers the whole ProfileResponse rather than the avatar alone.
     */
    @PATCH("/v2/accounts/profile/avatar/")
    suspend fun updateAvatar(@Body avatarBody: AvatarBody): Response<ProfileResponse>

    /**
     * Registers the push token; the raw Call leaves reading the answer to the caller.
     */
    @PUT("/v2/accounts/push-token/")
    fun sendFcmToken(@Body tokenRequest: TokenRequest): Call<ResponseBody>

    @GET("/v2/configs/assets/")
    suspend fun getAssets(): Response<Assets>

    /**
     * Raw JSON; the caller parses the labels itself.
     */
    @GET("/v2/configs/rating-labels/")
    fun getRatingLabels(): Call<ResponseBody>

    /**
     * Raw JSON; the caller parses the configs itself.
     */
    @GET("/v2/configs/")
    fun getConfigs(): Call<ResponseBody>

    //------------CITY & ADDRESS-------------------------------------

    @GET("/v2/locations/cities/")
    suspend fun getCities(): Response<List<City>>

    /**
     * The answer is read untyped as Any, so a caller can test success but has no typed fields to
     * read.
     */
    @PUT("/v2/accounts/profile/city/")
    suspend fun putDefaultCity(@Body defaultCity: DefaultCity): Response<Any>

    /**
     * cityId goes into the query string, so 7 gives /v2/locations/regions/?city_id=7.
     */
    @GET("/v2/locations/regions/")
    suspend fun getRegions(@Query("city_id") cityId: Int): Response<List<Region>>

    /**
     * Returns only the given city's addresses, filtered by the same city_id query.
     */
    @GET("/v2/locations/addresses/")
    suspend fun getAddresses(@Query("city_id") cityId: Int): Response<List<Address>>

    /**
     * Answers the created Address.
     */
    @POST("/v2/locations/addresses/")
    suspend fun postAddress(@Body newAddress: NewAddress?): Response<Address>

    //------------HOME & SERVICES-------------------------------------

    @GET("/v2/services/home/")
    suspend fun getHomeData(@Query("city_id") cityId: Int): Response<HomeData2>

    /**
     * Categories of one city, as a JSON array.
     */
    @GET("/v2/services/categories/")
    suspend fun getCategories(@Query("city_id") cityId: Int): Response<List<CategoriesResponse>>

    @GET("/v2/services/service-groups/")
    suspend fun getServiceGroups(@Query("city_id") cityId: Int): Response<ServiceGroupResponse>

    /**
     * Both values become query parameters, so cityId 3 and category "12" give
     * ?city_id=3&category=12.
     */
    @GET("/v2/services/")
    suspend fun getServices(@Query("city_id") cityId: Int, @Query("category") categoryId: String): Response<ServicesResponse>

    /**
     * Retrofit URL-encodes q, so search text with spaces or non-Latin letters can be passed as
     * typed.
     */
    @GET("/v2/services/search/")
    suspend fun getSearchResults(@Query("city_id") cityId: Int, @Query("q") q: String): Response<SearchResult>

    /**
     * The uuid is URL-encoded into the path in place of {uuid}.
     */
    @GET("/v2/services/{uuid}/questionnaire/")
    suspend fun getQuestionnaire(@Path("uuid") serviceUUID: String?): Response<Questionnaire>

    @GET("/v2/listings/achar-list/{uuid}/")
    suspend fun getProList(@Path("uuid") serviceUUID: String?): Response<ProList>

    @GET
    suspend fun getProListByUrl(@Url url: String): Response<ProList>

    /**
     * acharID is substituted into {id}.
     */
    @GET("/v2/listings/achars/{id}/faqs/")
    suspend fun getFAQs(@Path("id") acharID: Int): Response<FAQResponse>

    //------------FAVORITES-------------------------------------

    @GET("/v2/accounts/favorite-achars/")
    suspend fun getFavoriteAchars(): Response<List<Achar>>

    /**
     * Overload of the list above, narrowed by a service_id query.
     */
    @GET("/v2/accounts/favorite-achars/")
    suspend fun getFavoriteAchars(@Query("service_id") serviceId: Int): Response<List<Achar>>

    @HTTP(method = "DELETE", path = "/v2/accounts/favorite-achars/", hasBody = true)
    suspend fun removeFavoriteAchar(@Body acharBody: FavoriteAcharBody): Response<FavoriteAcharDeleteResponse>

    //------------ORDERS-------------------------------------

    @POST("/v2/orders/price-enquiry/")
    suspend fun priceEnquiryForAddOrder(@Body body: PriceEnquiryBody): Response<PriceEnquiryResponse>

    /**
     * Uses a different path (price-inquiry) and body from priceEnquiryForAddOrder but returns the
     * same PriceEnquiryResponse type.
     */
    @POST("/v2/orders/price-inquiry/")
    suspend fun priceEnquiryForTaskFinish(@Body priceInquireBody: PriceInquireBody): Response<PriceEnquiryResponse>

    /**
     * Retrofit sends this path exactly as written, without a trailing slash.
     */
    @POST("/v2/orders/customer/demands")
    suspend fun addOrder(@Body orderRequest: OrderRequest): Response<OrderResponse>

    /**
     * The caller passes the path with its state filter, e.g. /v2/orders/customer/demands?state=past.
     */
    @GET
    suspend fun getOrders(@Url url: String): Response<OrderHistory>

    /**
     * orderId fills {id}; like addOrder, the path has no trailing slash.
     */
    @GET("/v2/orders/customer/demands/{id}")
    suspend fun getOrderDetails(@Path("id") orderId: Int): Response<MyOrder>

    /**
     * quoteId fills the path, and the CancelQuoteBody is the JSON body of the PUT.
     */
    @PUT("/v2/orders/quotes/{id}/cancel/")
    suspend fun cancelQuote(@Path("id") quoteId: Int, @Body cancelQuoteBody: CancelQuoteBody): Response<QuoteCancelResponse>

    /**
     * Answers the selected Quote.
     */
    @PUT("/v2/orders/quotes/{id}/select/")
    suspend fun acceptQuote(@Path("id") quoteId: Int, @Body selectQuote: SelectQuote): Response<Quote>

    /**
     * The answer is a JSON array of strings.
     */
    @POST("/v2/orders/customer/demands/{id}/payment/")
    suspend fun handlePaymentMethod(@Path("id") orderId: Int, @Body paymentMethod: PaymentMethod): Response<List<String>>

    @POST("/v2/orders/customer/demands/{id}/finish/")
    suspend fun taskFinish(@Path("id") orderId: Int, @Body taskFinishBody: TaskFinishBody): Response<TaskFinishModel>

    @GET("/v2/orders/customer/demands/{id}/invoice/")
    suspend fun checkInvoice(@Path("id") orderId: Int): Response<Invoice>

    /**
     * The map becomes the request's JSON object; with Any? values a caller can mix types, and Gson
     * writes each value by its runtime type.
     */
    @POST("/v2/orders/customer/demands/{id}/cancel/")
    fun cancelOrder(@Path("id") orderId: Int, @Body body: HashMap<String, Any?>): Call<ResponseBody>

    /**
     * Takes only String values, unlike cancelOrder's map.
     */
    @POST("/v2/orders/customer/demands/{id}/rebroadcast/")
    fun rebroadcast(@Path("id") orderId: Int, @Body body: HashMap<String, String>): Call<ResponseBody>

    /**
     * The String map is sent as the JSON body, and the answer comes back raw.
     */
    @POST("/v2/orders/urgent-messages/")
    fun postUrgentMessage(@Body map: HashMap<String, String>): Call<ResponseBody>

    //------------SCORES-------------------------------------

    @GET("/v2/scores/questions/{uuid}/")
    fun getScores(@Path("uuid") serviceUUID: String): Call<ResponseBody>

    /**
     * Same path as getScores, but parsed into ScoresResponse for coroutine callers.
     */
    @GET("/v2/scores/questions/{uuid}/")
    suspend fun getScoresAsync(@Path("uuid") serviceUUID: String): Response<ScoresResponse>

    /**
     * Creates a rating; updateRating changes an existing one by contract.
     */
    @POST("/v2/scores/")
    fun postScores(@Body scoreBody: ScoreBody): Call<ResponseBody>

    /**
     * Edits the rating of the contract (the order's uuid) with a new score, items and comment.
     */
    @PUT("/v2/scores/{contract}/")
    fun updateRating(@Path("contract") contract: String, @Body scoreBody: ScoreBody): Call<ResponseBody>

    //------------UPLOADS-------------------------------------

    /**
     * The files of a type attached to a contract, a JSON list of UploadedFile.
     */
    @GET("/v2/uploads/files/")
    fun getCommentImages(@Query("contract") contractUuid: String, @Query("file_type") fileType: String): Call<ResponseBody>

    /**
     * Attaches a file to a contract: parts "file", "file_type" (e.g. COMMENT_IMAGE) and "description";
     * answers the stored UploadedFile.
     */
    @Multipart
    @POST("/v2/uploads/files/{contract}/")
    fun uploadFile(
        @Part file: MultipartBody.Part,
        @Part fileType: MultipartBody.Part,
        @Part description: MultipartBody.Part,
        @Path("contract") contractUuid: String
    ): Call<ResponseBody>

    /**
     * Deletes a stored file by the url it was given.
     */
    @DELETE
    fun deleteImage(@Url url: String): Call<ResponseBody>

    //------------WALLET-------------------------------------

    @POST("/v2/wallet/transactions/")
    suspend fun getTransactions(@Body body: TransactionBody?): Response<TransactionsResponse>

    /**
     * Same PaymentBody as chargeCreditSaman, but parsed into a different response type.
     */
    @POST("/v2/wallet/charge/mellat/")
    suspend fun chargeCreditMellat(@Body paymentBody: PaymentBody): Response<ChargeCreditMellatResponse>

    /**
     * The answer's redirectAddress joins the page and the token: payment_url "pay" and token "abc"
     * give "pay?token=abc".
     */
    @POST("/v2/wallet/charge/saman/")
    suspend fun chargeCreditSaman(@Body paymentBody: PaymentBody): Response<ChargeCreditSamanResponse>
}
