package requests

import android.content.Context
import com.ixridex.a4client.remote.newbackend.ServerResponseListener
import com.ixridex.a4client.remote.newbackend.models.ProfileResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError

/** The user's profile, parsed for the rating screen. */
class ProfileHandler(context: Context?, listener: ServerResponseListener<in ProfileResponse, in ServerError>) :
    ResponseHandler<ProfileResponse>(context, ProfileResponse::class.java, listener)
