package com.ixridex.a4client.ui.newbackend.rating

import android.app.Activity
import com.ixridex.a4client.events.SetRateEvent
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.newbackend.ServerResponseListener
import com.ixridex.a4client.remote.newbackend.models.ScoreBody
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4f3client.R
import org.greenrobot.eventbus.EventBus

/**
 * Sends a new rating: while [loading] the save button waits and the toolbar shows its progress. A
 * rating the server takes closes the screen (RESULT_OK) after the store-rating prompt for its score,
 * and the done order's screen shows the new score; a refused one shows the server's reason.
 */
open class SubmitRatingCallback(protected val request: ScoreBody, protected val activity: RatingActivity) :
    ServerResponseListener<Any?, ServerError>() {

    var loading = false
        set(value) {
            field = value
            activity.findViewById<MyMaterialButton>(R.id.btnSave)?.isEnabled = !value
            activity.findViewById<SanaProgressToolbar>(R.id.toolbar)?.showProgressBar(value)
        }

    override fun loading(isLoading: Boolean) {
        loading = isLoading
    }

    override fun onSuccess(response: Any?) {
        activity.toast(R.string.rating_sent)
        activity.promptRating(request.rate)
        EventBus.getDefault().post(SetRateEvent(request.rate))
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    override fun onError(error: ServerError) {
        activity.toast(error.contract.firstOrNull() ?: error.detail.ifBlank { activity.getString(R.string.error_connecting_net) })
    }

    override fun onFailure(error: Throwable) {
        activity.toast(R.string.error_connecting_net)
    }
}
