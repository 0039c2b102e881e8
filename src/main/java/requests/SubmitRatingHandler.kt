package requests

import android.content.Context
import com.ixridex.a4client.remote.newbackend.ServerResponseListener
import com.ixridex.a4client.remote.newbackend.models.ServerError

/** The answer to a new rating; its body is not read further. */
class SubmitRatingHandler(context: Context?, listener: ServerResponseListener<Any?, in ServerError>) :
    ResponseHandler<Any?>(context, Any::class.java, listener)
