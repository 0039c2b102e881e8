package deletion

import android.content.Context
import com.ixridex.a4client.remote.newbackend.ServerResponseListener
import files.FileUtils
import requests.ResponseHandler

/**
 * The answer to a comment picture's deletion. The screen has already dropped the picture from its
 * list, so nothing more is done with the outcome.
 */
class ImageDeleteHandler(context: Context?, @Suppress("UNUSED_PARAMETER") fileUtils: FileUtils) :
    ResponseHandler<Any?>(context, Any::class.java, ServerResponseListener())
