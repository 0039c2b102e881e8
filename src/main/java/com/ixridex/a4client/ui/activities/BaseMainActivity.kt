/*
 * Base class for the main screens, which runs a set of one-off background server calls each time
 * such a screen is created. onCreate fires them all: a push token refresh after ten seconds, a
 * one-time advertising ID upload, a check for unrated orders, an update check and a support phone
 * number sync. Each call is asynchronous and reports back through anonymous callbacks. Results go
 * to PrefUtil flags and values, a sticky EventBus event or a newly started rating screen, and
 * failures are ignored. The class also makes the user press back twice to exit.
 */
package com.ixridex.a4client.ui.activities

import android.os.Bundle
import android.os.Handler
import android.util.Log

import com.google.firebase.iid.FirebaseInstanceId
import com.ixridex.a4client.R
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.events.UpdateEvent
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.RestResponse
import com.ixridex.a4client.remote.methods.get.OrderDetailLoader
import com.ixridex.a4client.remote.models.body.ForceUpdateBody
import com.ixridex.a4client.remote.models.body.NewPushNotifToken
import com.ixridex.a4client.remote.models.body.UpdateBody
import com.ixridex.a4client.remote.models.error.ForceUpdateError
import com.ixridex.a4client.remote.models.error.MyOrderError
import com.ixridex.a4client.remote.models.error.NotRateError
import com.ixridex.a4client.remote.models.error.PushNotifTokenError
import com.ixridex.a4client.remote.models.error.UpdateError
import com.ixridex.a4client.remote.models.response.ForceUpdate
import com.ixridex.a4client.remote.models.response.NotRateList
import com.ixridex.a4client.remote.models.response.PushNotifToken
import com.ixridex.a4client.remote.models.response.Update
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.remote.models.response.notRate.NotRate
import com.ixridex.a4client.remote.newbackend.SanaServer
import com.ixridex.a4client.remote.newbackend.ServerResponseListener
import com.ixridex.a4client.remote.newbackend.models.ScoresResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.ui.newbackend.rating.RatingActivity
import com.ixridex.a4client.utils.ListUtil
import com.ixridex.a4client.utils.PrefUtil
import com.ixridex.a4client.utils.ReleaseUtil

import io.adtrace.sdk.AdTrace
import io.adtrace.sdk.OnDeviceIdsRead

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus

import retrofit2.Call

/**
 * Screens extending this class get all the startup checks from onCreate, so they should call
 * super.onCreate.
 */
abstract class BaseMainActivity : BaseActivity() {
    /**
     * Set by the first back press and cleared by a timer 2000 ms later; a second press while it is
     * true exits.
     */
    private var doubleBackToExitPressedOnce = false

    /**
     * Kept as a field so the same Runnable instance is what gets posted to the Handler.
     */
    private val firebaseTokenRunnable = Runnable { updatePushIdIfNecessary() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The Handler is created on the thread running onCreate, so the runnable runs there about
        // 10000 ms later.
        Handler().postDelayed(firebaseTokenRunnable, 10000)
        getGoogleAdId()
        checkNotRate()
        checkUpdate()
        getSupportNumber()
    }

    private fun getGoogleAdId() {
        // The flag is set only in the success callback, so every new main screen retries the
        // upload until the server accepts it once.
        if (!PrefUtil.googleAdIdSent) // get device google advertising id
            AdTrace.getGoogleAdId(this, object : OnDeviceIdsRead {
                override fun onGoogleAdIdRead(googleAdId: String?) {
                    // Google Advertising ID
                    ApiFactory.getApiLegacy().putPushNotifToken(NewPushNotifToken(null, googleAdId)).enqueue(
                        object : RestResponse<PushNotifToken, PushNotifTokenError>(
                            this@BaseMainActivity,
                            PushNotifToken::class.java,
                            PushNotifTokenError::class.java
                        ) {
                            override fun onResponseRequest(call: Call<ResponseBody>, response: PushNotifToken) {
                                PrefUtil.googleAdIdSent = true
                            }

                            override fun onErrorRequest(call: Call<ResponseBody>, error: PushNotifTokenError) {
                            }

                            override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {
                            }
                        })

                }
            })

    }

    /**
     * Despite its name, this method calls the forceUpdate endpoint and uses only the support phone
     * number from the reply.
     */
    private fun getSupportNumber() {
        ApiFactory.getApiLegacy().forceUpdate(ForceUpdateBody()).enqueue(object : RestResponse<ForceUpdate, ForceUpdateError>(
            this,
            ForceUpdate::class.java,
            ForceUpdateError::class.java
        ) {
            override fun onResponseRequest(call: Call<ResponseBody>, response: ForceUpdate) {
                val oldSupportNumber = response.supportPhoneNumber
                val newSupportNumber = PrefUtil.supportNumber
                // The server value is stored only when it is non-blank and differs from the saved
                // one, so an empty reply never clears a saved number.
                if (oldSupportNumber.isNotBlank() && oldSupportNumber != newSupportNumber) PrefUtil.supportNumber = oldSupportNumber
            }

            override fun onErrorRequest(call: Call<ResponseBody>, error: ForceUpdateError) {
            }

            override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {
            }
        })
    }

    /**
     * Sends the installed version name; the server decides whether a newer release exists.
     */
    private fun checkUpdate() {
        ApiFactory.getApiLegacy()
            .checkUpdate(UpdateBody(ReleaseUtil.versionName))
            .enqueue(object : RestResponse<Update, UpdateError>(this, Update::class.java, UpdateError::class.java) {
                override fun onResponseRequest(call: Call<ResponseBody>, response: Update) {
                    // postSticky keeps the event held by EventBus, so a subscriber that registers
                    // after this reply still receives it.
                    if (response.available) EventBus.getDefault().postSticky(UpdateEvent(response))
                }

                override fun onErrorRequest(call: Call<ResponseBody>, error: UpdateError) {

                }

                override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {

                }

            })
    }

    /**
     * Example: a press at 0 ms shows the toast and sets the flag; a press at 1500 ms exits, while
     * a press at 2500 ms finds the flag cleared and shows the toast again.
     */
    override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            return
        }

        doubleBackToExitPressedOnce = true
        toast(R.string.msg_exit_app, 0)
        Handler().postDelayed({
            doubleBackToExitPressedOnce = false
        }, 2000)
    }


    private fun updatePushIdIfNecessary() {

        // The token lookup below blocks, so it runs in a GlobalScope coroutine rather than on the
        // main thread, and it is not tied to this activity's lifetime.
        GlobalScope.launch {
            try {
                // The sender ID passed to getToken depends on whether the build is a production
                // release.
                val projectId = if (ReleaseUtil.isProduction) "YOUR_PRODUCTION_SENDER_ID" else "YOUR_DEVELOPMENT_SENDER_ID"

                val token = FirebaseInstanceId.getInstance().getToken(projectId, "FCM")
                val registeredPushToken = PrefUtil.firebaseToken

                // The token is uploaded only when it is non-empty and differs from the one stored
                // after the last accepted upload, so an unchanged token causes no request.
                if (token != null && token.isNotEmpty() && registeredPushToken != token) {

                    ApiFactory.getApiLegacy().putPushNotifToken(NewPushNotifToken(token, "")).enqueue(
                        object : RestResponse<PushNotifToken, PushNotifTokenError>(
                            SanaApp.instance,
                            PushNotifToken::class.java,
                            PushNotifTokenError::class.java
                        ) {
                            override fun onResponseRequest(call: Call<ResponseBody>, response: PushNotifToken) {
                                // Stored only after the server accepts it, so a failed upload is
                                // retried the next time a main screen is created.
                                PrefUtil.firebaseToken = token
                            }

                            override fun onErrorRequest(call: Call<ResponseBody>, error: PushNotifTokenError) {

                            }

                            override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {

                            }
                        })

                }
            } catch (e: Throwable) {
                // Any exception from the token lookup or the request setup is logged and dropped.
                Log.d("tokenError", e.message.toString())
            }
        }

    }

    // Asks the user to rate each order that has not been rated yet
    private fun checkNotRate() {
        ApiFactory.getApiLegacy().notRate().enqueue(object : RestResponse<NotRateList, NotRateError>(
            this,
            NotRateList::class.java,
            NotRateError::class.java
        ) {
            override fun onResponseRequest(call: Call<ResponseBody>, response: NotRateList) {
                // hasItem guards the non-null assertion on response.list in the next line.
                if (ListUtil.hasItem(response.list))
                    // Each unrated order runs its own chain: load the order details, then fetch
                    // the scores for its service, then open a RatingActivity, so three unrated
                    // orders can open three rating screens.
                    for (orderData: NotRate in response.list!!) {
                        val orderUUID = orderData.id
                        OrderDetailLoader.load(this@BaseMainActivity, orderUUID, object : OnServerResponseListener<MyOrder, MyOrderError> {
                            override fun onSuccess(response: MyOrder) {
                                // Scores are looked up by the order's serviceUUID, not by the
                                // order ID.
                                SanaServer.getScores(
                                    this@BaseMainActivity,
                                    response.serviceUUID,
                                    object : ServerResponseListener<ScoresResponse, ServerError>() {
                                        override fun onSuccess(scoreResponse: ScoresResponse) {
                                            // The rating screen gets the scores, the order UUID,
                                            // the first entry of achars and a label built as
                                            // "title (subTitle)".
                                            startActivity(
                                                RatingActivity.newIntent(
                                                    this@BaseMainActivity,
                                                    scoreResponse,
                                                    response.uuid,
                                                    response.achars[0],
                                                    "${response.title} (${response.subTitle})", ""
                                                )
                                            )
                                        }

                                    }
                                )
                            }

                            override fun loading(isLoading: Boolean) {
                            }

                            override fun onError(error: MyOrderError) {
                            }

                            override fun onFailure(error: Throwable) {
                            }
                        })
                    }
            }

            override fun onErrorRequest(call: Call<ResponseBody>, error: NotRateError) {

            }

            override fun onFailureRequest(call: Call<ResponseBody>, error: Throwable) {

            }

        })


    }

}
