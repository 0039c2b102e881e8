package comments

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.ixridex.a4client.remote.newbackend.ServerResponseListener
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.models.UploadedFile
import requests.ResponseHandler

/** The pictures already attached to a rating's comment, a JSON list of files. */
class CommentsLoadHandler(context: Context?, listener: ServerResponseListener<in List<UploadedFile>, in ServerError>) :
    ResponseHandler<List<UploadedFile>>(
        context,
        TypeToken.getParameterized(List::class.java, UploadedFile::class.java).type,
        listener
    )
