package com.ixridex.a4client.remote.newbackend.newmethod

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData

import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.extensions.toServerError
import com.ixridex.a4client.remote.models.body.OrderRequest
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
import com.ixridex.a4client.remote.newbackend.models.ChargeCreditSamanResponse
import com.ixridex.a4client.remote.newbackend.models.FAQResponse
import com.ixridex.a4client.remote.newbackend.models.HomeData2
import com.ixridex.a4client.remote.newbackend.models.LoginResponse
import com.ixridex.a4client.remote.newbackend.models.OrderHistory
import com.ixridex.a4client.remote.newbackend.models.ProList
import com.ixridex.a4client.remote.newbackend.models.ProfileResponse
import com.ixridex.a4client.remote.newbackend.models.ScoresResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.models.ServicesResponse
import com.ixridex.a4client.remote.newbackend.models.VerifyResponse
import com.ixridex.a4client.ui.Event
import com.ixridex.a4client.utils.PrefUtil
import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withContext

import retrofit2.Response

/**
 * Wraps the APIs calls and exposes one LiveData per call or query. Callers observe these streams
 * and call suspend functions such as addOrder to push new values into them.
 */
class SanaRepository(
    private val api: APIs
) {

    suspend fun addOrder(orderRequest: OrderRequest) {
        try {
            withContext(Dispatchers.IO) {
                // postValue is used because this runs on an IO thread, where setValue would throw.
                // Posts made close together can merge, so observers may never see this loading
                // state if the result is posted before the main thread runs.
                addOrder.postValue(Event(Resource.loading()))

                val response = api.addOrder(orderRequest)

                if (!checkIfBearerOk(response)) {
                    // Cancelling does not stop this block at once: the lines below still run and
                    // post a result. When the block ends, withContext throws CancellationException
                    // because its job is cancelled, and the catch below replaces that result with
                    // null.
                    this.cancel()
                }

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
            // On the JVM, kotlinx.coroutines.CancellationException is this same
            // java.util.concurrent class, so coroutine cancellation lands here. Observers of
            // addOrder must accept a null value.
            addOrder.postValue(null)
        } catch (e: Exception) {
            // Other thrown exceptions, such as I/O failures from the call, end here. The error
            // carries no ServerError, so observers cannot tell this case apart from an error body
            // that could not be read.
            addOrder.postValue(Event(Resource.error(null)))
        }
    }
    /**
     * Returns false only for 401. Every other status, including other 4xx and 5xx codes, counts as
     * fine here and is left for the caller to handle.
     */
    private fun <T> checkIfBearerOk(response: Response<T>): Boolean {
        return when (response.code()) {
            401 -> {//bearer time out!
                // Stored preferences are cleared before the restart, so the restarted app does not
                // find the old credentials.
                PrefUtil.clear()
                // Posted to the main looper because this is called from an IO thread.
                Handler(Looper.getMainLooper()).post(BearerRestartRunnable)
                SanaApp.restart()
                false
            }
            else -> true
        }
    }

    /**
     * Each getter reads its delegate on every access. The declaration order of the delegates below
     * therefore does not matter, as long as nothing reads these properties during construction.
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
    val cityInDB: LiveData<City>
        get() = cityInDBDelegate.value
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
    val priceEnquiry2: MediatorLiveData<Event<Resource<PriceEnquiryResponse, PriceEnquiryError>>>
        get() = priceEnquiry2Delegate.value
    val priceEnquiry: MediatorLiveData<Event<Resource<PriceEnquiryResponse, ServerError>>>
        get() = priceEnquiryDelegate.value
    val cancelQuote: MutableLiveData<Resource<QuoteCancelResponse, ServerError>>
        get() = cancelQuoteDelegate.value
    val acceptQuote: MutableLiveData<Resource<Quote, ServerError>>
        get() = acceptQuoteDelegate.value
    val taskFinish: MutableLiveData<Event<Resource<TaskFinishModel, ServerError>>>
        get() = taskFinishDelegate.value
    val questionnaire: MediatorLiveData<Event<Resource<Questionnaire, ServerError>>>
        get() = questionnaireDelegate.value
    val putCity: MutableLiveData<Resource<City, ServerError>>
        get() = putCityDelegate.value
    val checkInvoice: MutableLiveData<Event<Resource<Invoice, ServerError>>>
        get() = checkInvoiceDelegate.value
    /**
     * This holds the last posted value, so a new observer receives the previous order result, or
     * null after a cancellation, when it subscribes.
     */
    val addOrder: MutableLiveData<Event<Resource<OrderResponse, ServerError>>>
        get() = addOrderDelegate.value

    /**
     * Kotlin's lazy is synchronized by default, so each LiveData is built once, on first access,
     * even when threads race. Every later read returns that same instance, so all observers share
     * one stream.
     */
    private val cityInDBDelegate = lazy {
        // The query is made only on first access of cityInDB. The same LiveData is returned after
        // that.
        sanaDao.getLatestCity()
    }
    private val userProfileInDBDelegate = lazy {
        // The query is made only on first access of userProfileInDB. The same LiveData is returned
        // after that.
        sanaDao.getUserProfile()
    }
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
