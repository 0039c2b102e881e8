package uploads

import android.content.Context
import com.ixridex.a4client.remote.newbackend.ServerResponseListener
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.models.UploadedFile
import requests.ResponseHandler

/** The answer to a comment picture's upload: the stored file. */
class ImageUploadHandler(context: Context?, listener: ServerResponseListener<in UploadedFile, in ServerError>) :
    ResponseHandler<UploadedFile>(context, UploadedFile::class.java, listener)
