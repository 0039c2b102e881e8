/*
 * Runs the app's backend requests on the IO dispatcher and reports each one through a LiveData
 * stream of its own, which screens observe instead of reading return values. Most network methods
 * follow the same path: post a loading Resource, await the APIs call, pass the retrofit2 Response
 * to checkIfBearerOk, then post success with the body or an error parsed from the error body. A
 * CancellationException is mapped to a null post, and any other exception to an error with no
 * payload. On HTTP 401, checkIfBearerOk clears preferences, posts SanaRepositoryInvalidBearerToast
 * to the main thread and restarts the app, and the method then cancels its own withContext scope.
 * The streams are created lazily and shared by every caller of one instance, so the latest post of
 * a kind replaces the previous one.
 */
package com.ixridex.a4client.remote.newbackend.newmethod

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import androidx.annotation.AnyThread
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.database.SanaDatabase
import com.ixridex.a4client.extensions.toAddNewAddressError
import com.ixridex.a4client.extensions.toPriceEnquiryError
import com.ixridex.a4client.extensions.toServerError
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
import com.ixridex.a4client.remote.models.error.NewAddressError
import com.ixridex.a4client.remote.models.error.PriceEnquiryError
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
import com.ixridex.a4client.remote.newbackend.APIs
import com.ixridex.a4client.remote.newbackend.models.Assets
import com.ixridex.a4client.remote.newbackend.models.AvatarBody
import com.ixridex.a4client.remote.newbackend.models.ChargeCreditSamanResponse
import com.ixridex.a4client.remote.newbackend.models.FAQResponse
import com.ixridex.a4client.remote.newbackend.models.HomeData2
import com.ixridex.a4client.remote.newbackend.models.LoginResponse
import com.ixridex.a4client.remote.newbackend.models.OrderHistory
import com.ixridex.a4client.remote.newbackend.models.Phone
import com.ixridex.a4client.remote.newbackend.models.ProList
import com.ixridex.a4client.remote.newbackend.models.ProfileResponse
import com.ixridex.a4client.remote.newbackend.models.ScoresResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.models.ServicesResponse
import com.ixridex.a4client.remote.newbackend.models.UserBody
import com.ixridex.a4client.remote.newbackend.models.Verify
import com.ixridex.a4client.remote.newbackend.models.VerifyResponse
import com.ixridex.a4client.ui.Event
import com.ixridex.a4client.utils.PrefUtil
import com.ixridex.a4client.utils.UserConfig
import java.util.HashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * Holds the APIs client used by every request and an optional SanaDatabase. getRegions,
 * getAddresses, cityInDB and userProfileInDB dereference the database with !!, so they need one.
 * insertCity, insertProfile and deleteCity quietly do nothing without it. api is internal, so code
 * in the same module can also call the client directly and bypass these streams.
 */
class SanaRepository constructor(
		internal val api: APIs,
		private val sanaDatabase: SanaDatabase? = null
) {


    /**
     * Errors here go through toAddNewAddressError and become a NewAddressError rather than a
     * ServerError. As a result, addAddress carries a different error type from most other streams.
     * Loading, success and error values are all wrapped in Event.
     */
    suspend fun postNewAddress(newAddress: NewAddress?) {
        try {
            withContext(Dispatchers.IO) {
                // postValue hands the value to the main thread asynchronously. If a newer value is
                // posted before the main thread runs, LiveData keeps only the newest one, so
                // observers may never see this loading state on a fast response.
                addAddress.postValue(Event(Resource.loading()))
                val response = api.postAddress(newAddress)
                // A rejected bearer token cancels the call, which ends in the null post below.
                if (!checkIfBearerOk(response)) this@withContext.cancel()
                // A 401 response is not successful, so the error branch below still runs and posts
                // before the cancellation surfaces; the catch then posts null last.
                if (response.isSuccessful)
                    addAddress.postValue(Event(Resource.success(response.body())))
                else
                    addAddress.postValue(Event(Resource.error(response.errorBody()?.string().toAddNewAddressError())))
            }
        } catch (ex: CancellationException) {
            // Reached when the calling coroutine is cancelled and after a 401. Posting null resets
            // the stream, so observers must accept a null value.
            addAddress.postValue(null)
        } catch (ex: Exception) {
            // Network failures from the call and exceptions raised while building the result end
            // here, as an error with no payload.
            addAddress.postValue(Event(Resource.error(null)))
        }
    }

    /**
     * Needs no arguments. A failed response is not parsed, so the error Resource never carries
     * server details.
     */
    suspend fun getCities() {
        try {
            withContext(Dispatchers.IO) {
                cities.postValue(Resource.loading())
                val response = api.getCities()
                // cancel() only marks the scope as cancelled: the following lines still run, and
                // the CancellationException is raised when withContext returns.
                if (!checkIfBearerOk(response)) this@withContext.cancel()
                if (response.isSuccessful)
                    cities.postValue(Resource.success(response.body()))
                else
                    cities.postValue(Resource.error(null))
            }
        } catch (ex: CancellationException) {
            cities.postValue(null)
        } catch (ex: Exception) {
            cities.postValue(Resource.error(null))
        }
    }

    suspend fun getRegions() {
        try {
            withContext(Dispatchers.IO) {
                regions.postValue(Resource.loading())
                // Requires a database and a stored city, which insertCity provides. Otherwise a !!
                // here or on the next line throws, and the generic catch posts an error.
                val city = sanaDatabase!!.getCityDao().getCity()
                val response = api.getRegions(city!!.id)
                if (!checkIfBearerOk(response)) this@withContext.cancel()
                if (response.isSuccessful)
                    regions.postValue(Resource.success(response.body()))
                else
                    regions.postValue(Resource.error(null))
            }
        } catch (ex: CancellationException) {
            regions.postValue(null)
        } catch (ex: Exception) {
            regions.postValue(Resource.error(null))
        }
    }

    /**
     * Loads the pro list for one service UUID. Values are wrapped in Event, while cities and
     * regions post bare Resources.
     */
    suspend fun getProList(serviceUUID: String?) {
        try {
            withContext(Dispatchers.IO) {
                proList.postValue(Event(Resource.loading()))
                val response = api.getProList(serviceUUID)
                if (!checkIfBearerOk(response)) this@withContext.cancel()
                if (response.isSuccessful)
                    proList.postValue(Event(Resource.success(response.body())))
                else
                    proList.postValue(Event(Resource.error(null)))
            }
        } catch (ex: CancellationException) {
            // Null replaces the whole Event, so observers of this stream must handle a null value
            // itself, not just a null payload.
            proList.postValue(null)
        } catch (ex: Exception) {
            proList.postValue(Event(Resource.error(null)))
        }
    }

    suspend fun getAddresses() {
        try {
            withContext(Dispatchers.IO) {
                addresses.postValue(Resource.loading())
                // Addresses are filtered by the stored city's id, so the same database and
                // stored-city precondition as getRegions applies.
                val response = api.getAddresses(sanaDatabase!!.getCityDao().getCity()!!.id)
                if (!this@SanaRepository.checkIfBearerOk(response)) cancel()
                // A successful response must have a body; a null body throws here and ends as an
                // error post. toMutableList gives observers a new list.
                if (response.isSuccessful) addresses.postValue(Resource.success(response.body()!!.toMutableList()))
                else addresses.postValue(Resource.error(null))
            }
        } catch (e: CancellationException) {
            addresses.postValue(null)
        } catch (e: Exception) {
            addresses.postValue(Resource.error(null))
        }
    }

    /**
     * Takes no parameters and reports through assets. Failed responses carry no parsed error.
     */
    suspend fun getAssets() {
        try {
            withContext(Dispatchers.IO) {
                assets.postValue(Resource.loading())
                val response = api.getAssets()
                if (!this@SanaRepository.checkIfBearerOk(response)) cancel()
                if (response.isSuccessful) assets.postValue(Resource.success(response.body()))
                else assets.postValue(Resource.error(null))
            }
        } catch (e: CancellationException) {
            assets.postValue(null)
        } catch (e: Exception) {
            assets.postValue(Resource.error(null))
        }
    }

    /**
     * Forwards the TransactionBody, which may be null, unchanged to the API.
     */
    suspend fun getTransactions(body: TransactionBody?) {
        try {
            withContext(Dispatchers.IO) {
                transactions.postValue(Resource.loading())
                val response = api.getTransactions(body)
                if (!this@SanaRepository.checkIfBearerOk(response)) cancel()
                if (response.isSuccessful) transactions.postValue(Resource.success(response.body()))
                else transactions.postValue(Resource.error(null))
            }
        } catch (e: CancellationException) {
            transactions.postValue(null)
        } catch (e: Exception) {
            transactions.postValue(Resource.error(null))
        }
    }


    /**
     * Loads the questionnaire for a service and adjusts it before posting. The question of type
     * FAVORITE_ACHAR_TYPE is kept only when a logged-in user has at least one favourite. After
     * that, every question left with no options is dropped.
     */
    suspend fun getQuestionnaire(serviceUUIS: String?) {
        try {
            withContext(Dispatchers.IO) {
                questionnaire.postValue(Event(Resource.loading()))
                val response = api.getQuestionnaire(serviceUUIS)
                if (!checkIfBearerOk(response)) cancel()
                if (response.isSuccessful) {
                    // A successful response must have a body; a null body throws, and the generic
                    // catch posts an error.
                    val questionnaireResponse = response.body()!!

                    //we have to find the question that we want to filter
                    val find =
                        questionnaireResponse.questions.firstOrNull {
                            (it.type == "FAVORITE_ACHAR_TYPE")
                        }
                    if (find != null) {
                        // we have to get User's fav Achars
                        if (UserConfig.isLoggedIn()) {
                            // Keyed by the questionnaire id. Any unsuccessful response aborts the
                            // whole load with an error. return@withContext leaves the block
                            // normally, so no CancellationException and no null post follow.
                            val favoriteAcharResponse =
                                api.getFavoriteAchars(questionnaireResponse.id)
                            if (!favoriteAcharResponse.isSuccessful) {
                                questionnaire.postValue(Event(Resource.error(null)))
                                return@withContext
                            }
                            // If this list has entries, the favourite question is left in place
                            // untouched; only an empty list leads to filtering.
                            val favoriteAchars = favoriteAcharResponse.body()!!
                            /***
                             * User has no favourite achars
                             */
                            if (favoriteAchars.isEmpty()) {
                                filterQuestionsForFavouriteAchars(questionnaireResponse, find)
                            }
                        } else { //User is not Logged in
                            // Guests always get the filtered questionnaire, and no favourites
                            // request is made for them.
                            filterQuestionsForFavouriteAchars(questionnaireResponse, find)
                        }

                    }
                    // Runs after filtering so that a parent question emptied by it is dropped too.
                    // Example: the removed question requires option 7 and its parent has only
                    // option 7. Removing that option leaves zero options, so the parent is not
                    // auto-answered and is removed here.
                    questionnaireResponse.questions.removeAll { it.options.isEmpty() }
                    questionnaire.postValue(
                        Event(
                            Resource.success(questionnaireResponse)
                        )
                    )

                } else {
                    // A failed first response posts an error without reading the error body.
                    questionnaire.postValue(Event(Resource.error(null)))
                }
            }
        } catch (e: CancellationException) {
            questionnaire.postValue(null)
        } catch (e: Exception) {
            questionnaire.postValue(Event(Resource.error(null)))
        }
    }

    /**
     * Changes the questionnaire in place. It removes the favourite question, then removes from its
     * parent the option that question depended on. If the parent is left with exactly one option,
     * that option is recorded as an automatic answer and the parent is removed as well.
     */
    private fun filterQuestionsForFavouriteAchars(
        questionnaireResponse: Questionnaire,
        find: Questionnaire.Question
    ) {
        //Removing this item from our question result, to stop it appearing
        questionnaireResponse.questions.remove(find)
        //find the question that holds the option this question depends on
        if (find.parentRequirements.isNotEmpty()) {
            // Only the first parent requirement is used. Its value is compared with option ids,
            // not with question ids.
            val intValue = find.parentRequirements[0].toInt()
            // Takes the first question that owns an option with that id; later questions holding
            // the same id are left alone.
            val question: Questionnaire.Question? =
                questionnaireResponse.questions.firstOrNull { question ->
                    question.options.any { option ->
                        return@any option.id == intValue
                    }
                }
            //remove the option the removed question depended on
            if (question != null) {
                val firstOrNull = question.options.firstOrNull {
                    it.id == intValue
                }

                // If the parent has no such option after all, its options stay unchanged, but the
                // single-option check below still runs.
                if (firstOrNull != null) {
                    question.options.remove(
                        firstOrNull
                    )
                }

                //if only one option is left, the question is answered automatically
                if (question.options.size == 1) {
                    // Example: a parent with options 5 and 7 and requirement 7 keeps only option
                    // 5. The answer then gets the parent's id, short title and type, values [5]
                    // and option 5's text. A null option value throws, and the caller posts an
                    // error.
                    val answer = OrderRequest.Answer()
                    answer.id = question.id
                    answer.shortTitle = question.shortTitle
                    answer.type = question.type
                    answer.values = arrayListOf(question.options[0].id)
                    answer.valuesText = question.options[0].value!!
                    // Holds a single answer. Each load builds a fresh Questionnaire and calls this
                    // method at most once, so it is set at most once per load.
                    questionnaireResponse.answerIfOnlyOneOption = answer
                    // The parent is removed because its only possible answer is already recorded.
                    questionnaireResponse.questions.remove(question)
                }
            }
        }
    }


    /*
        Get User's Favourite Achars
     */
    suspend fun getFavouriteAchars() {
        // Feeds favoriteAchars and calls getFavoriteAchars without an id, unlike the questionnaire
        // flow. An error response is parsed into a ServerError.
        try {
            withContext(Dispatchers.IO) {
                favoriteAchars.postValue(
                    Resource.loading()
                )
                val response = api.getFavoriteAchars()
                val checkIfBearerOk = checkIfBearerOk(response)
                if (!checkIfBearerOk) {
                    cancel()
                }
                if (response.isSuccessful) {
                    favoriteAchars.postValue(Resource.success(response.body()))
                } else {
                    favoriteAchars.postValue(
                        Resource.error(
                            response.errorBody()?.string()
                                .toServerError()
                        )
                    )
                }
            }
        } catch (e: CancellationException) {
            favoriteAchars.postValue(null)
        } catch (e: Exception) {
            favoriteAchars.postValue(Resource.error(null))
        }
    }

    /**
     * cityId and categoryId select the services. categoryTitle is not sent; it is attached to the
     * success Resource and reaches observers with the result.
     */
    suspend fun getServices(cityId: Int, categoryId: String, categoryTitle: String?) {
        try {
            withContext(Dispatchers.IO) {
                services.postValue(
                    Event(
                        Resource.loading()
                    )
                )
                val response = api.getServices(cityId, categoryId)
                if (!checkIfBearerOk(response)) cancel()
                if (response.isSuccessful)
                    services.postValue(Event(Resource.success(response.body(), categoryTitle)))
                else {
                    services.postValue(Event(Resource.error(null)))
                }
            }
        } catch (e: CancellationException) {
            services.postValue(null)
        } catch (e: Exception) {
            services.postValue(Event(Resource.error(null)))
        }
    }


    /**
     * Both history methods call the same getOrders endpoint with a url built by the caller. They
     * differ only in the LiveData they post to, so ongoing and past lists can load side by side
     * without replacing each other.
     */
    suspend fun getOrderHistoryOngoing(url: String) {
        try {
            withContext(Dispatchers.IO) {
                orderHistoryOnGoing.postValue(Resource.loading())
                val response = api.getOrders(url)
                if (!checkIfBearerOk(response)) cancel()
                if (response.isSuccessful) {
                    orderHistoryOnGoing.postValue(Resource.success(response.body()))
                } else {
                    orderHistoryOnGoing.postValue(Resource.error(null))
                }

            }
        } catch (ce: CancellationException) {
            orderHistoryOnGoing.postValue(null)
        } catch (ex: Exception) {
            orderHistoryOnGoing.postValue(Resource.error(null))
        }
    }

    /**
     * Same flow as getOrderHistoryOngoing, posting to orderHistoryPast.
     */
    suspend fun getOrderHistoryPast(url: String) {
        try {
            withContext(Dispatchers.IO) {
                orderHistoryPast.postValue(Resource.loading())
                val response = api.getOrders(url)
                if (!checkIfBearerOk(response)) cancel()
                if (response.isSuccessful) {
                    orderHistoryPast.postValue(Resource.success(response.body()))
                } else {
                    orderHistoryPast.postValue(Resource.error(null))
                }

            }
        } catch (ce: CancellationException) {
            orderHistoryPast.postValue(null)
        } catch (ex: Exception) {
            orderHistoryPast.postValue(Resource.error(null))
        }
    }

    /**
     * Loads one order by id. Loads for different ids share orderDetails, so the last post is the
     * one observers keep.
     */
    suspend fun getOrderDetails(orderId: Int) {
        try {
            withContext(Dispatchers.IO) {
                orderDetails.postValue(Resource.loading())
                val response = api.getOrderDetails(orderId)
                if (!checkIfBearerOk(response)) cancel()
                if (response.isSuccessful) {
                    orderDetails.postValue(Resource.success(response.body()))
                } else {
                    orderDetails.postValue(Resource.error(null))
                }
            }
        } catch (ce: CancellationException) {
            orderDetails.postValue(null)
        } catch (ex: Exception) {
            orderDetails.postValue(Resource.error(null))
        }
    }

    /**
     * Writes the city to the local database. Without a database nothing happens, and database
     * exceptions are swallowed, so the caller gets no signal either way. getRegions and
     * getAddresses read the city stored here.
     */
    suspend fun insertCity(city: City) {
        withContext(Dispatchers.IO) {
            try {
                sanaDatabase?.getCityDao()?.insertCity(city)
            } catch (ex: Exception) {
                // database errors are ignored
            }
        }
    }

    /**
     * Stores the profile locally. A missing database and database errors are handled the same way
     * as in insertCity.
     */
    suspend fun insertProfile(userProfile: ProfileResponse) {
        withContext(Dispatchers.IO) {
            try {
                sanaDatabase?.getProfileDao()?.insertProfile(userProfile)
            } catch (ex: Exception) {
                // database errors are ignored
            }
        }
    }


    /**
     * Loads home content for one city into homeData. No error details are parsed.
     */
    suspend fun getHomeData(cityId: Int) {
        try {
            withContext(Dispatchers.IO) {
                homeData.postValue(Resource.loading())
                val homeDataResponse = api.getHomeData(cityId)
                if (!checkIfBearerOk(homeDataResponse))
                    this.cancel()
                if (homeDataResponse.isSuccessful)
                    homeData.postValue(Resource.success(homeDataResponse.body()))
                else {
                    homeData.postValue(Resource.error(null))
                }
            }
        } catch (e: CancellationException) {
            homeData.postValue(null)
        } catch (e: Exception) {
            homeData.postValue(Resource.error(null))
        }
    }


    /**
     * Sends q unchanged together with the city id; the response goes to searchResults.
     */
    suspend fun searchQuery(cityId: Int, q: String) {
        try {
            withContext(Dispatchers.IO) {
                searchResults.postValue(Resource.loading())
                val homeData = api.getSearchResults(cityId, q)
                if (!checkIfBearerOk(homeData))
                    this.cancel()
                if (homeData.isSuccessful)
                    searchResults.postValue(Resource.success(homeData.body()))
                else {
                    searchResults.postValue(Resource.error(null))
                }
            }
        } catch (e: CancellationException) {
            searchResults.postValue(null)
        } catch (e: Exception) {
            searchResults.postValue(Resource.error(null))
        }
    }


    /**
     * Deletes every stored city. After this, getRegions and getAddresses find no city until
     * insertCity runs again. Errors and a missing database are ignored.
     */
    @AnyThread
    suspend fun deleteCity() {
        withContext(Dispatchers.IO) {
            try {
                sanaDatabase?.getCityDao()?.deleteAll()
            } catch (e: Exception) {

            }
        }
    }


    /**
     * Fetches the profile into profileLiveData only. It does not write to the database;
     * insertProfile does that when called separately.
     */
    suspend fun getProfile() {
        try {
            withContext(Dispatchers.IO) {
                profileLiveData.postValue(Resource.loading())
                val profile = api.getProfile()
                if (!checkIfBearerOk(profile))
                    this.cancel()
                if (profile.isSuccessful)
                    profileLiveData.postValue(Resource.success(profile.body()))
                else {
                    profileLiveData.postValue(Resource.error(null))
                }
            }
        } catch (e: CancellationException) {
            profileLiveData.postValue(null)
        } catch (e: Exception) {
            profileLiveData.postValue(Resource.error(null))
        }
    }


    /**
     * Sends the map as the request, and null is allowed. The success body is typed Any, so
     * observers get it without a specific type.
     */
    suspend fun updateProfile(map: HashMap<String, Any>?) {
        try {
            withContext(Dispatchers.IO) {
                updateProfile.postValue(Resource.loading())
                val baseResponse = api.updateProfile(map)
                if (!checkIfBearerOk(baseResponse))
                    this.cancel()
                if (baseResponse.isSuccessful)
                    updateProfile.postValue(Resource.success(baseResponse.body()))
                else {
                    updateProfile.postValue(Resource.error(null))
                }
            }
        } catch (e: CancellationException) {
            updateProfile.postValue(null)
        } catch (e: Exception) {
            updateProfile.postValue(Resource.error(null))
        }
    }

    /**
     * Uploads an AvatarBody. The result is typed Any, and failed responses carry no parsed error.
     */
    suspend fun updateAvatar(avatarBody: AvatarBody) {
        try {
            withContext(Dispatchers.IO) {
                updateAvatar.postValue(Resource.loading())

                val response = api.updateAvatar(avatarBody)

                if (!checkIfBearerOk(response))
                    cancel()

                if (response.isSuccessful)
                    updateAvatar.postValue(Resource.success(response.body()))
                else
                    updateAvatar.postValue(Resource.error(null))
            }
        } catch (e: CancellationException) {
            updateAvatar.postValue(null)
        } catch (e: Exception) {
            updateAvatar.postValue(Resource.error(null))
        }
    }

    /**
     * Loads the FAQs for one achar id into faqs.
     */
    suspend fun getFAQs(acharID: Int) {
        try {
            withContext(Dispatchers.IO) {
                faqs.postValue(Resource.loading())

                val response = api.getFAQs(acharID)

                if (!checkIfBearerOk(response))
                    cancel()

                if (response.isSuccessful)
                    faqs.postValue(Resource.success(response.body()))
                else
                    faqs.postValue(Resource.error(null))
            }
        } catch (e: CancellationException) {
            faqs.postValue(null)
        } catch (e: Exception) {
            faqs.postValue(Resource.error(null))
        }
    }

    /**
     * Sends the phone number to the login endpoint. A failed response is parsed into a
     * ServerError, so the observer receives the server's error details inside the Event.
     */
    suspend fun login(phone: Phone) {
        try {
            withContext(Dispatchers.IO) {
                login.postValue(Event(Resource.loading()))

                val response = api.login(phone)

                if (!checkIfBearerOk(response))
                    cancel()

                if (response.isSuccessful) {
                    login.postValue(Event(Resource.success(response.body())))
                } else {
                    login.postValue(
                        Event(
                            Resource.error(
                                response.errorBody()?.string().toServerError()
                            )
                        )
                    )
                }
            }
        } catch (e: CancellationException) {
            login.postValue(null)
        } catch (e: Exception) {
            login.postValue((Event(Resource.error(null))))
        }
    }

    /**
     * Posts the VerifyResponse or the parsed server error to verification, wrapped in Event.
     */
    suspend fun verify(verify: Verify) {
        try {
            withContext(Dispatchers.IO) {
                verification.postValue(Event(Resource.loading()))

                val response = api.verify(verify)

                if (!checkIfBearerOk(response)) {
                    cancel()
                }

                if (response.isSuccessful) {
                    verification.postValue(Event(Resource.success(response.body())))
                } else {
                    verification.postValue(
                        Event(
                            Resource.error(
                                response.errorBody()?.string().toServerError()
                            )
                        )
                    )
                }
            }
        } catch (e: CancellationException) {
            verification.postValue(null)
        } catch (e: Exception) {
            verification.postValue((Event(Resource.error(null))))
        }
    }


    /**
     * Sends the UserBody through updateUser. The success body is typed Any, and unlike
     * updateProfile and updateAvatar the values are wrapped in Event.
     */
    suspend fun updateName(userBody: UserBody) {
        try {
            withContext(Dispatchers.IO) {

                updateName.postValue(Event(Resource.loading()))

                val response = api.updateUser(userBody)
                val bearer = checkIfBearerOk(response)
                // A cancelled scope makes withContext end with a CancellationException,
                // which clears the LiveData below.
                if (!bearer) {
                    this.cancel()
                }

                if (response.isSuccessful) {
                    updateName.postValue(Event(Resource.success(response.body())))

                } else {
                    updateName.postValue(
                        Event(
                            Resource.error(
                                response.errorBody()?.string().toServerError()
                            )
                        )
                    )
                }

            }
        } catch (e: CancellationException) {
            updateName.postValue(null)
        } catch (e: Exception) {
            updateName.postValue(Event(Resource.error(null)))
        }
    }

    /**
     * Starts a credit charge with the PaymentBody and posts the ChargeCreditMellatResponse.
     * chargeCreditSaman follows the same flow with its own endpoint, response type and stream.
     */
    suspend fun chargeCreditMellat(paymentBody: PaymentBody) {
        try {
            withContext(Dispatchers.IO) {

                chargeCreditMellat.postValue(Event(Resource.loading()))

                val response = api.chargeCreditMellat(paymentBody)
                val bearer = checkIfBearerOk(response)
                if (!bearer) {
                    this.cancel()
                }

                if (response.isSuccessful) {
                    chargeCreditMellat.postValue(Event(Resource.success(response.body())))

                } else {
                    chargeCreditMellat.postValue(
                        Event(
                            Resource.error(
                                response.errorBody()?.string().toServerError()
                            )
                        )
                    )
                }

            }
        } catch (e: CancellationException) {
            chargeCreditMellat.postValue(null)
        } catch (e: Exception) {
            chargeCreditMellat.postValue(Event(Resource.error(null)))
        }
    }

    /**
     * Same flow as chargeCreditMellat, using the chargeCreditSaman endpoint and stream.
     */
    suspend fun chargeCreditSaman(paymentBody: PaymentBody) {
        try {
            withContext(Dispatchers.IO) {

                chargeCreditSaman.postValue(Event(Resource.loading()))

                val response = api.chargeCreditSaman(paymentBody)
                val bearer = checkIfBearerOk(response)
                if (!bearer) {
                    this.cancel()
                }

                if (response.isSuccessful) {
                    chargeCreditSaman.postValue(Event(Resource.success(response.body())))

                } else {
                    chargeCreditSaman.postValue(
                        Event(
                            Resource.error(
                                response.errorBody()?.string().toServerError()
                            )
                        )
                    )
                }

            }
        } catch (e: CancellationException) {
            chargeCreditSaman.postValue(null)
        } catch (e: Exception) {
            chargeCreditSaman.postValue(Event(Resource.error(null)))
        }
    }

    /**
     * Loads scores for one service UUID. getScoresAsync returns a Response here like the other
     * calls, so it is checked and posted the same way.
     */
    suspend fun getScores(serviceUUID: String) {
        try {
            withContext(Dispatchers.IO) {

                scores.postValue(Event(Resource.loading()))

                val response = api.getScoresAsync(serviceUUID)
                val bearer = checkIfBearerOk(response)
                if (!bearer) {
                    this.cancel()
                }

                if (response.isSuccessful) {
                    scores.postValue(Event(Resource.success(response.body())))

                } else {
                    scores.postValue(
                        Event(
                            Resource.error(
                                response.errorBody()?.string().toServerError()
                            )
                        )
                    )
                }

            }
        } catch (e: CancellationException) {
            scores.postValue(null)
        } catch (e: Exception) {
            scores.postValue(Event(Resource.error(null)))
        }
    }


    //------------TASK EXECUTORS-------------------------------------

    suspend fun putDefaultCityToServer(city: City) {
        // Sends only the id of the given City. On success the City that was passed in is posted,
        // not the response body, so observers get back the full object they sent.
        try {
            kotlinx.coroutines.withContext(Dispatchers.IO)
            {
                putCity.postValue(Resource.loading())
                val request = DefaultCity(cityId = city.id)
                val response = api.putDefaultCity(defaultCity = request)
                // A rejected token cancels the scope; the result is still posted,
                // then withContext throws CancellationException.
                if (!checkIfBearerOk(response))
                    cancel()
                if (response.isSuccessful)
                    putCity.postValue(Resource.success(data = city))
                else putCity.postValue(
                    Resource.error(
                        error = response.errorBody()?.string().toServerError(),
                    )
                )
            }
        } catch (throwable: Exception) {
            // A single catch covers both cases. CancellationException is an Exception subtype, so
            // the when separates it and maps it to null, as the other methods do.
            when (throwable) {
                is CancellationException -> putCity.postValue(null)
                else -> putCity.postValue(Resource.error(null))
            }
        }

    }

    suspend fun cancelQuote(quoteId: Int) {
        try {
            kotlinx.coroutines.withContext(Dispatchers.IO)
            {
                cancelQuote.postValue(Resource.loading())
                // CancelQuoteBody is sent with its default contents; the quote itself is
                // identified by quoteId.
                val request = CancelQuoteBody()
                val response = api.cancelQuote(
                    quoteId = quoteId,
                    cancelQuoteBody = request
                )
                if (!checkIfBearerOk(response))
                    cancel()
                if (response.isSuccessful)
                    // quoteId travels with the result, so an observer handling several quotes can
                    // tell which one the response belongs to.
                    cancelQuote.postValue(Resource.success(data = response.body(), id = quoteId))
                else cancelQuote.postValue(
                    Resource.error(
                        error = response.errorBody()?.string().toServerError()
                    )
                )
            }
        } catch (throwable: Exception) {
            when (throwable) {
                is CancellationException -> cancelQuote.postValue(null)
                else -> cancelQuote.postValue(Resource.error(null))
            }
        }
    }

    /**
     * Mirrors cancelQuote with a default-constructed SelectQuote body, posting the accepted Quote
     * and its id to acceptQuote.
     */
    suspend fun acceptQuote(quoteId: Int) {
        try {
            kotlinx.coroutines.withContext(Dispatchers.IO)
            {
                acceptQuote.postValue(Resource.loading())
                val request = SelectQuote()
                val response = api.acceptQuote(
                    quoteId = quoteId,
                    selectQuote = request
                )
                if (!checkIfBearerOk(response))
                    cancel()
                if (response.isSuccessful)
                    acceptQuote.postValue(Resource.success(data = response.body(), id = quoteId))
                else acceptQuote.postValue(
                    Resource.error(
                        error = response.errorBody()?.string().toServerError()
                    )
                )
            }
        } catch (throwable: Exception) {
            when (throwable) {
                is CancellationException -> acceptQuote.postValue(null)
                else -> acceptQuote.postValue(Resource.error(null))
            }
        }
    }


    /**
     * Sends the achar id and order id together in one FavoriteAcharBody. On success acharId is
     * attached to the Resource, so observers know which favourite was removed.
     */
    suspend fun deleteFavoriteAchar(acharId: Int, orderId: Int) {
        try {
            withContext(Dispatchers.IO) {
                deleteFavoriteAchar.postValue(Resource.loading())

                val acharBody = FavoriteAcharBody(acharId, orderId)

                val response = api.removeFavoriteAchar(acharBody)

                if (!checkIfBearerOk(response)) {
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
            deleteFavoriteAchar.postValue(null)

        } catch (e: Exception) {
            deleteFavoriteAchar.postValue(Resource.error(null))
        }
    }

    /**
     * Posts to priceEnquiry. priceEnquireForAddOrder uses the separate priceEnquiry2 stream with
     * its own error type, so the two flows do not replace each other's results.
     */
    suspend fun priceEnquireForTaskFinish(priceInquireBody: PriceInquireBody) {
        try {
            withContext(Dispatchers.IO) {
                priceEnquiry.postValue(Event(Resource.loading()))

                // This request sends a PriceInquireBody, while priceEnquireForAddOrder sends a
                // PriceEnquiryBody; both return PriceEnquiryResponse.
                val response = api.priceEnquiryForTaskFinish(priceInquireBody)

                if (!checkIfBearerOk(response)) {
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

    /**
     * The optional answer is not sent to the server. It is attached to the success Resource, so
     * observers receive it along with the price.
     */
    suspend fun priceEnquireForAddOrder(
        body: PriceEnquiryBody,
        answer: OrderRequest.Answer? = null
    ) {
        try {
            withContext(Dispatchers.IO) {
                priceEnquiry2.postValue(Event(Resource.loading()))

                val response = api.priceEnquiryForAddOrder(body)

                if (!checkIfBearerOk(response)) {
                    cancel()
                }

                if (response.isSuccessful) {
                    priceEnquiry2.postValue(Event(Resource.success(response.body(), answer)))
                } else {
                    // toPriceEnquiryError may return null. When it returns an error, the HTTP
                    // status code is copied into it, so observers can tell a 400 from a 500. When
                    // it returns null, apply does nothing and the Resource holds no error.
                    priceEnquiry2.postValue(Event(Resource.error(response.errorBody()?.string().toPriceEnquiryError().apply {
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


    /**
     * The function's value is the try expression. Every branch ends in a postValue call, so it
     * returns Unit. The lint suppression covers the null posted on cancellation.
     */
    @SuppressLint("NullSafeMutableLiveData")
    suspend fun paymentMethod(orderId: Int, pm: PaymentMethod) = try {
        withContext(Dispatchers.IO) {
            updatePaymentMethod.postValue(Event(Resource.loading()))
            // orderId and the PaymentMethod body are passed separately. The success value is a
            // list of strings.
            val response = api.handlePaymentMethod(orderId, pm)
            if (!checkIfBearerOk(response)) {
                this.cancel()
            }
            if (response.isSuccessful) {
                updatePaymentMethod.postValue(Event(Resource.success(response.body())))
            } else {
                updatePaymentMethod.postValue(
                    Event(
                        Resource.error(
                            response.errorBody()?.string().toServerError()
                        )
                    )
                )
            }
        }
    } catch (e: CancellationException) {
        updatePaymentMethod.postValue(null)
    } catch (e: Exception) {
        updatePaymentMethod.postValue(Event(Resource.error(null)))
    }

    @SuppressLint("NullSafeMutableLiveData")
    suspend fun taskFinish(orderId: Int, taskFinishBody: TaskFinishBody) = try {
        withContext(Dispatchers.IO) {
            taskFinish.postValue(Event(Resource.loading()))
            val response = api.taskFinish(orderId, taskFinishBody)
            if (!checkIfBearerOk(response)) {
                this.cancel()
            }
            if (response.isSuccessful) {
                taskFinish.postValue(Event(Resource.success(response.body())))
            } else {
                taskFinish.postValue(
                    Event(
                        Resource.error(
                            response.errorBody()?.string().toServerError()
                        )
                    )
                )
            }
        }
    } catch (e: CancellationException) {
        taskFinish.postValue(null)
    } catch (e: Exception) {
        taskFinish.postValue(Event(Resource.error(null)))
    }

    @SuppressLint("NullSafeMutableLiveData")
    suspend fun checkInvoice(orderId: Int) = try {
        withContext(Dispatchers.IO) {
            checkInvoice.postValue(Event(Resource.loading()))
            val response = api.checkInvoice(orderId)
            if (!checkIfBearerOk(response)) {
                this.cancel()
            }
            if (response.isSuccessful) {
                checkInvoice.postValue(Event(Resource.success(response.body())))
            } else {
                checkInvoice.postValue(
                    Event(
                        Resource.error(
                            response.errorBody()?.string().toServerError()
                        )
                    )
                )
            }
        }
    } catch (e: CancellationException) {
        checkInvoice.postValue(null)
    } catch (e: Exception) {
        checkInvoice.postValue(Event(Resource.error(null)))
    }


    suspend fun addOrder(orderRequest: OrderRequest) {
        try {
            withContext(Dispatchers.IO) {
                addOrder.postValue(Event(Resource.loading()))

                val response = api.addOrder(orderRequest)

                if (!checkIfBearerOk(response)) {
                    this.cancel()
                }

                // The posted value is chosen by an if expression, so exactly one Event goes out
                // for each completed response.
                addOrder.postValue(
                    if (response.isSuccessful)
                        Event(Resource.success(response.body()))
                    else {
                        Event(
                            Resource.error(
                                response.errorBody()?.string().toServerError()
                            )
                        )
                    }
                )
            }
        } catch (ce: CancellationException) {
            // A cancelled caller or a 401 leaves addOrder holding null.
            addOrder.postValue(null)
        } catch (e: Exception) {
            addOrder.postValue(Event(Resource.error(null)))
        }
    }
    /**
     * Returns false only for HTTP 401 and true for every other code. Other failures therefore
     * reach the callers' own error branches. The side effects run on the calling thread, which
     * here is the IO dispatcher, except for the runnable posted to the main looper.
     */
    internal fun <T> checkIfBearerOk(response: Response<T>): Boolean {
        // Only the status code is read. The body stays untouched, so callers can still read
        // errorBody afterwards.
        return when (response.code()) {
            401 -> {//bearer time out!
                // PrefUtil.clear() runs before the main-thread runnable is queued and before
                // SanaApp.restart() is called.
                PrefUtil.clear()
                // Queues SanaRepositoryInvalidBearerToast on the main looper, because this method
                // runs on a background thread.
                Handler(Looper.getMainLooper()).post(SanaRepositoryInvalidBearerToast)
                SanaApp.restart()
                // Callers respond to false by cancelling their withContext scope, so their stream
                // ends on null.
                false
            }
            else -> true
        }
    }

    /**
     * Each public stream is a getter over a lazy delegate. The LiveData is created on first
     * access, once per repository instance. The default synchronized lazy mode keeps concurrent
     * first accesses from creating two instances.
     */
    val updatePaymentMethod: MutableLiveData<Event<Resource<List<String>, ServerError>>>
        get() = updatePaymentMethodDelegate.value
    val verification: MediatorLiveData<Event<Resource<VerifyResponse, ServerError>>>
        get() = verificationDelegate.value
    val login: MediatorLiveData<Event<Resource<LoginResponse, ServerError>>>
        get() = loginDelegate.value
    val faqs: MediatorLiveData<Resource<FAQResponse, ServerError>>
        get() = faqsDelegate.value
    val cities: MediatorLiveData<Resource<List<City>, ServerError>>
        get() = citiesDelegate.value
    val regions: MediatorLiveData<Resource<List<Region>, ServerError>>
        get() = regionsDelegate.value
    val addresses: MediatorLiveData<Resource<List<Address>, ServerError>>
        get() = addressesDelegate.value
    val deleteFavoriteAchar: MediatorLiveData<Resource<FavoriteAcharDeleteResponse, ServerError>>
        get() = deleteFavoriteAcharDelegate.value
    val favoriteAchars: MediatorLiveData<Resource<List<Achar>, ServerError>>
        get() = favoriteAcharsDelegate.value
    val addAddress: MutableLiveData<Event<Resource<Address, NewAddressError>>>
        get() = addAddressDelegate.value
    val assets: MediatorLiveData<Resource<Assets, ServerError>>
        get() = assetsDelegate.value
    val updateAvatar: MediatorLiveData<Resource<Any, ServerError>>
        get() = updateAvatarDelegate.value
    val updateProfile: MediatorLiveData<Resource<Any, ServerError>>
        get() = updateProfileDelegate.value
    val updateName: MediatorLiveData<Event<Resource<Any, ServerError>>>
        get() = updateNameDelegate.value
    val profileLiveData: MediatorLiveData<Resource<ProfileResponse, ServerError>>
        get() = profileLiveDataDelegate.value
    val transactions: MediatorLiveData<Resource<TransactionsResponse, ServerError>>
        get() = transactionsDelegate.value
    val chargeCreditSaman: MutableLiveData<Event<Resource<ChargeCreditSamanResponse, ServerError>>>
        get() = chargeCreditSamanDelegate.value
    val chargeCreditMellat: MutableLiveData<Event<Resource<ChargeCreditMellatResponse, ServerError>>>
        get() = chargeCreditMellatDelegate.value
    val scores: MutableLiveData<Event<Resource<ScoresResponse, ServerError>>>
        get() = scoresDelegate.value
    /**
     * Comes straight from the city DAO, not from a request. Reading it on a repository without a
     * database throws.
     */
    val cityInDB: LiveData<City>
        get() = cityInDBDelegate.value
    /**
     * Comes from the profile DAO. It has the same database requirement as cityInDB.
     */
    val userProfileInDB: LiveData<ProfileResponse>
        get() = userProfileInDBDelegate.value
    val proList: MediatorLiveData<Event<Resource<ProList, ServerError>>>
        get() = proListDelegate.value
    val services: MediatorLiveData<Event<Resource<ServicesResponse, ServerError>>>
        get() = servicesDelegate.value

    val orderDetails: MediatorLiveData<Resource<MyOrder, ServerError>>
        get() = orderDetailsDelegate.value
    val orderHistoryPast: MediatorLiveData<Resource<OrderHistory, ServerError>>
        get() = orderHistoryPastDelegate.value
    val orderHistoryOnGoing: MediatorLiveData<Resource<OrderHistory, ServerError>>
        get() = orderHistoryOnGoingDelegate.value
    val searchResults: MediatorLiveData<Resource<SearchResult, ServerError>>
        get() = searchResultsDelegate.value
    val homeData: MediatorLiveData<Resource<HomeData2, ServerError>>
        get() = homeDataDelegate.value
    /**
     * Typed with PriceEnquiryError instead of ServerError; addAddress is the other stream with its
     * own error type, NewAddressError.
     */
    val priceEnquiry2: MediatorLiveData<Event<Resource<PriceEnquiryResponse, PriceEnquiryError>>>
        get() = priceEnquiry2Delegate.value
    val priceEnquiry: MediatorLiveData<Event<Resource<PriceEnquiryResponse, ServerError>>>
        get() = priceEnquiryDelegate.value
    /**
     * cancelQuote, acceptQuote and putCity hold bare Resources in MutableLiveData. Most other
     * action results are wrapped in Event.
     */
    val cancelQuote: MutableLiveData<Resource<QuoteCancelResponse, ServerError>>
        get() = cancelQuoteDelegate.value
    val acceptQuote: MutableLiveData<Resource<Quote, ServerError>>
        get() = acceptQuoteDelegate.value
    val taskFinish: MutableLiveData<Event<Resource<TaskFinishModel, ServerError>>>
        get() = taskFinishDelegate.value
    val questionnaire: MediatorLiveData<Event<Resource<Questionnaire, ServerError>>>
        get() = questionnaireDelegate.value
    /**
     * On success it holds the City the caller passed to putDefaultCityToServer, not an object read
     * from the response.
     */
    val putCity: MutableLiveData<Resource<City, ServerError>>
        get() = putCityDelegate.value
    val checkInvoice: MutableLiveData<Event<Resource<Invoice, ServerError>>>
        get() = checkInvoiceDelegate.value
    val addOrder: MutableLiveData<Event<Resource<OrderResponse, ServerError>>>
        get() = addOrderDelegate.value

    /**
     * The DAO is queried once, and the same LiveData is returned on every later access. The !!
     * fails on first access if the repository has no database.
     */
    private val cityInDBDelegate = lazy {
        sanaDatabase!!.getCityDao().loadCity()
    }
    private val userProfileInDBDelegate = lazy {
        sanaDatabase!!.getProfileDao().loadProfile()
    }
    /**
     * Most streams are MediatorLiveData, which also lets observers attach other LiveData sources
     * to them. The methods above only write to them with postValue.
     */
    private val profileLiveDataDelegate = lazy {
        MediatorLiveData<Resource<ProfileResponse, ServerError>>()
    }
    private val updateProfileDelegate = lazy {
        MediatorLiveData<Resource<Any, ServerError>>()
    }
    private val updateNameDelegate = lazy {
        MediatorLiveData<Event<Resource<Any, ServerError>>>()
    }
    private val updateAvatarDelegate = lazy {
        MediatorLiveData<Resource<Any, ServerError>>()
    }
    private val assetsDelegate = lazy {
        MediatorLiveData<Resource<Assets, ServerError>>()
    }
    private val favoriteAcharsDelegate = lazy {
        MediatorLiveData<Resource<List<Achar>, ServerError>>()
    }
    private val deleteFavoriteAcharDelegate = lazy {
        MediatorLiveData<Resource<FavoriteAcharDeleteResponse, ServerError>>()
    }
    private val addressesDelegate = lazy {
        MediatorLiveData<Resource<List<Address>, ServerError>>()
    }
    private val regionsDelegate = lazy {
        MediatorLiveData<Resource<List<Region>, ServerError>>()
    }
    private val citiesDelegate = lazy {
        MediatorLiveData<Resource<List<City>, ServerError>>()
    }
    private val faqsDelegate = lazy {
        MediatorLiveData<Resource<FAQResponse, ServerError>>()
    }
    private val loginDelegate = lazy {
        MediatorLiveData<Event<Resource<LoginResponse, ServerError>>>()
    }
    private val verificationDelegate = lazy {
        MediatorLiveData<Event<Resource<VerifyResponse, ServerError>>>()
    }
    private val proListDelegate = lazy {
        MediatorLiveData<Event<Resource<ProList, ServerError>>>()
    }
    private val servicesDelegate = lazy {
        MediatorLiveData<Event<Resource<ServicesResponse, ServerError>>>()
    }
    private val questionnaireDelegate = lazy {
        MediatorLiveData<Event<Resource<Questionnaire, ServerError>>>()
    }
    private val transactionsDelegate = lazy {
        MediatorLiveData<Resource<TransactionsResponse, ServerError>>()
    }
    /**
     * scores and the payment, quote, task, invoice and order streams use plain MutableLiveData;
     * the methods above post to both kinds the same way.
     */
    private val scoresDelegate = lazy {
        MutableLiveData<Event<Resource<ScoresResponse, ServerError>>>()
    }
    private val chargeCreditSamanDelegate = lazy {
        MutableLiveData<Event<Resource<ChargeCreditSamanResponse, ServerError>>>()
    }
    private val chargeCreditMellatDelegate = lazy {
        MutableLiveData<Event<Resource<ChargeCreditMellatResponse, ServerError>>>()
    }
    private val searchResultsDelegate = lazy {
        MediatorLiveData<Resource<SearchResult, ServerError>>()
    }
    private val orderHistoryOnGoingDelegate = lazy {
        MediatorLiveData<Resource<OrderHistory, ServerError>>()
    }
    private val orderHistoryPastDelegate = lazy {
        MediatorLiveData<Resource<OrderHistory, ServerError>>()
    }
    private val orderDetailsDelegate = lazy {
        MediatorLiveData<Resource<MyOrder, ServerError>>()
    }
    private val homeDataDelegate = lazy {
        MediatorLiveData<Resource<HomeData2, ServerError>>()
    }
    private val priceEnquiry2Delegate = lazy {
        MediatorLiveData<Event<Resource<PriceEnquiryResponse, PriceEnquiryError>>>()
    }
    private val putCityDelegate = lazy {
        MutableLiveData<Resource<City, ServerError>>()
    }
    private val priceEnquiryDelegate = lazy {
        MediatorLiveData<Event<Resource<PriceEnquiryResponse, ServerError>>>()
    }
    private val addAddressDelegate = lazy {
        MutableLiveData<Event<Resource<Address, NewAddressError>>>()
    }
    private val cancelQuoteDelegate = lazy {
        MutableLiveData<Resource<QuoteCancelResponse, ServerError>>()
    }
    private val acceptQuoteDelegate = lazy {
        MutableLiveData<Resource<Quote, ServerError>>()
    }
    private val taskFinishDelegate = lazy {
        MutableLiveData<Event<Resource<TaskFinishModel, ServerError>>>()
    }
    private val updatePaymentMethodDelegate = lazy {
        MutableLiveData<Event<Resource<List<String>, ServerError>>>()
    }
    private val checkInvoiceDelegate = lazy {
        MutableLiveData<Event<Resource<Invoice, ServerError>>>()
    }
    private val addOrderDelegate = lazy {
        MutableLiveData<Event<Resource<OrderResponse, ServerError>>>()
    }
}
