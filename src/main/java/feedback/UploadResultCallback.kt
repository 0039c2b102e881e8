/*
 * Applies the outcome of a single image upload to its ImageModel and refreshes the rating screen's
 * image list. On success the item gets the server's id and url and is marked complete. A server
 * error and a transport failure both go through failed, which flags the item for retry, and each
 * then shows a toast.
 */
package feedback

import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.models.ImageModel
import com.ixridex.a4client.remote.newbackend.ServerResponseListener
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.models.UploadedFile
import com.ixridex.a4client.ui.newbackend.rating.RatingActivity
import com.ixridex.a4f3client.R

/**
 * A comment picture's upload outcome: a stored picture keeps its server address (which also
 * deletes it); a failed one stops uploading and offers a retry.
 */
class UploadResultCallback(private val item: ImageModel, private val activity: RatingActivity) :
    ServerResponseListener<UploadedFile, ServerError>() {

    override fun onSuccess(response: UploadedFile) {
        item.id = response.id
        item.url = response.url
        item.isUploading = false
        item.isUploaded = true
        // Set to 100 so a finished item shows full progress even if the last progress update was
        // lower.
        item.progress = 100
        activity.imageAdapter.notifyDataSetChanged()
    }

    override fun onError(error: ServerError) {
        failed()
        // The message is chosen in this order: the first error about the picture, otherwise
        // detail, otherwise the generic network text when detail is blank.
        activity.toast(error.picture.firstOrNull() ?: error.detail.ifBlank { activity.getString(R.string.error_connecting_net) })
    }

    /**
     * A transport failure has no server text, so the generic network message is shown.
     */
    override fun onFailure(error: Throwable) {
        failed()
        activity.toast(R.string.error_connecting_net)
    }

    private fun failed() {
        item.isUploading = false
        item.isUploaded = false
        item.canRetry = true
        activity.imageAdapter.notifyDataSetChanged()
    }
}
