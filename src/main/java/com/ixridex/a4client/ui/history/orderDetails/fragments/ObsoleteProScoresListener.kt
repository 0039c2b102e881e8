/*
 * Handles the scores reply that FetchScoresForAchar requests, and reaches the fragment through
 * that action. On success it stores the achar in the fragment and opens the rating screen. Loading
 * toggles the host activity's full-screen progress, and server errors and connection failures each
 * show a toast.
 */
package com.ixridex.a4client.ui.history.orderDetails.fragments

import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.models.response.achar.Achar
import com.ixridex.a4client.remote.newbackend.ServerResponseListener
import com.ixridex.a4client.remote.newbackend.models.ScoresResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity
import com.ixridex.a4client.ui.newbackend.rating.RatingActivity

class ObsoleteProScoresListener(private val action: FetchScoresForAchar, private val achar: Achar) :
    ServerResponseListener<ScoresResponse, ServerError>() {
    override fun onSuccess(response: ScoresResponse) {
        super.onSuccess(response)
        // The stored achar is the one whose rate button started this request, and it is stored
        // before the rating screen opens.
        action.fragment.cancellerAcharToRemove = achar
        // The !! throws if the fragment has been detached by the time the reply arrives.
        val context = action.fragment.context!!
        // The title argument joins the order's title and subtitle, so "Cleaning" and "Home" become
        // "Cleaning (Home)".
        action.fragment.startActivity(
            RatingActivity.newIntent(
                context,
                response,
                action.fragment.myOrder.uuid,
                achar,
                "${action.fragment.myOrder.title} (${action.fragment.myOrder.subTitle})",
                "",
                true
            )
        )
    }

    override fun loading(isLoading: Boolean) {
        action.fragment.hostActivity.showFullProgress(isLoading)
    }

    override fun onError(error: ServerError) {
        super.onError(error)
        // Server errors show a fixed text, while connection failures use a string resource.
        action.fragment.toast("خطای سرور رخ داد! لطفا دوباره امتحان کنید.")
    }

    override fun onFailure(error: Throwable) {
        super.onFailure(error)
        action.fragment.toast(action.fragment.getString(R.string.error_connecting_net))
    }
}
