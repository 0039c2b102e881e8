package com.ixridex.a4client.remote.newbackend.newmethod

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.ixridex.a4client.database.SanaDatabase
import com.ixridex.a4client.remote.models.response.City
import com.ixridex.a4client.remote.newbackend.APIs
import com.ixridex.a4client.remote.newbackend.models.ProfileResponse
import kotlin.LazyThreadSafetyMode

/**
 * Holds one LiveData per remote or local query. The database is optional, but the members that
 * read it require it.
 */
class SanaRepository constructor(
		private val api: APIs,
		private val sanaDatabase: SanaDatabase? = null
) {

	/**
	 * The default lazy is synchronized: each holder is built once, on first use, even if threads
	 * race. Unused holders are never allocated.
	 */
	private val priceEnquiry by lazy { MediatorLiveData<Result<Any>>() }

	private val priceEnquiry2 by lazy { MediatorLiveData<Result<Any>>() }

	private val homeData by lazy { MediatorLiveData<Result<Any>>() }

	/**
	 * The lazy is unsynchronized, so the first read must come from a single thread. Reading it
	 * when no database was passed throws NullPointerException because of the !! operator.
	 */
	private val cityInDB: LiveData<City> by lazy(LazyThreadSafetyMode.NONE) { sanaDatabase!!.getCityDao().loadCity() }
	/**
	 * Same rule as cityInDB: one thread on first read, and a non-null database is required.
	 */
	private val userProfileInDB: LiveData<ProfileResponse> by lazy(LazyThreadSafetyMode.NONE) { sanaDatabase!!.getProfileDao().loadProfile() }

	private val searchResults by lazy { MediatorLiveData<Result<List<ProResponse>>>() }

	private val orderHistoryOnGoing by lazy { MediatorLiveData<Result<List<OrderignoreResponse>>>() }

	private val orderHistoryPast by lazy { MediatorLiveData<Result<List<OrderignoreResponse>>>() }

	private val orderDetails by lazy { MediatorLiveData<Result<OnlyOrderResponse>>() }

	private val services by lazy { MediatorLiveData<Result<List<ServiceResponse>>>() }

	private val proList by lazy { MediatorLiveData<Result<List<ProResponse>>>() }

	private val questionnaire by lazy { MediatorLiveData<Result<Questionnaire>>() }

	private val transactions by lazy { MediatorLiveData<Result<List<Transaction>>>() }

	private val profileLiveData by lazy { MediatorLiveData<Result<ProfileResponse>>() }

	private val updateProfile by lazy { MediatorLiveData<Result<ProfileResponse>>() }

	private val updateAvatar by lazy { MediatorLiveData<Result<Avatar>>() }

	private val assets by lazy { MediatorLiveData<Result<Assets>>() }

	private val favoriteAchars by lazy { MediatorLiveData<Result<List<ProResponse>>>() }

	private val deleteFavoriteAchar by lazy { MediatorLiveData<Result<Any>>() }

	private val addresses by lazy { MediatorLiveData<Result<List<Address>>>() }

	private val regions by lazy { MediatorLiveData<Result<List<Region>>>() }

	private val cities by lazy { MediatorLiveData<Result<List<City>>>() }

	private val faqs by lazy { MediatorLiveData<Result<List<FAQ>>>() }

	private val login by lazy { MediatorLiveData<Result<LoginResponse>>() }

	private val verification by lazy { MediatorLiveData<Result<VerifyResponse>>() }

	private val updateName by lazy { MediatorLiveData<Result<VerifyResponse>>() }

	/**
	 * From here on the holders are plain MutableLiveData. They cannot add sources, so results are
	 * set on them directly.
	 */
	private val chargeCreditMellat by lazy { MutableLiveData<Result<WalletResponse>>() }

	private val chargeCreditSaman by lazy { MutableLiveData<Result<WalletResponse>>() }

	private val scores by lazy { MutableLiveData<Result<List<ProScore>>>() }

	private val putCity by lazy { MutableLiveData<Result<City>>() }

	private val cancelQuote by lazy { MutableLiveData<Result<Any>>() }

	private val acceptQuote by lazy { MutableLiveData<Result<Any>>() }

	private val updatePaymentMethod by lazy { MutableLiveData<Result<Any>>() }

	private val taskFinish by lazy { MutableLiveData<Result<Any>>() }

	private val checkInvoice by lazy { MutableLiveData<Result<OrderPointResponse>>() }

	private val addOrder by lazy { MutableLiveData<Result<OrderbodyReponse>>() }

	private val addAddress by lazy { MutableLiveData<Result<List<Address>>>() }

}
