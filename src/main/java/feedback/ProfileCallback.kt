package feedback

import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.remote.newbackend.ServerResponseListener
import com.ixridex.a4client.remote.newbackend.models.ProfileResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.ui.newbackend.rating.RatingActivity
import model.SanaSession

/**
 * The rating screen's profile request: a profile the server returns starts the user's session,
 * kept app-wide (SanaApp.repository) so later screens need not ask again.
 */
class ProfileCallback(private val activity: RatingActivity) : ServerResponseListener<ProfileResponse, ServerError>() {
    override fun onSuccess(response: ProfileResponse) {
        val session = SanaApp.repository ?: SanaSession().also { SanaApp.repository = it }
        activity.session = session
    }
}
