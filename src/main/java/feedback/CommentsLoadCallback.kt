/*
 * Adds the server's list of files already attached to the comment to the rating screen's image
 * adapter, then shows the image list.
 */
package feedback

import android.net.Uri
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.models.ImageModel
import com.ixridex.a4client.remote.newbackend.ServerResponseListener
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.models.UploadedFile
import com.ixridex.a4client.ui.newbackend.rating.RatingActivity
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4f3client.R

/**
 * Edit mode: lists the pictures already attached to the rating's comment, as uploaded items that
 * can be removed.
 */
class CommentsLoadCallback(private val activity: RatingActivity) : ServerResponseListener<List<UploadedFile>, ServerError>() {
    override fun onSuccess(response: List<UploadedFile>) {
        // An empty list leaves the adapter untouched and the list view as it was.
        if (response.isEmpty()) return
        // New items are appended to the list getImages returns, after any it already holds, and
        // the whole adapter is then refreshed.
        val images = activity.imageAdapter.getImages()
        for (file in response) {
            images.add(ImageModel().apply {
                id = file.id
                url = file.url
                // The uri is parsed from the same server url the item keeps, so these items have
                // no local file behind them.
                uri = Uri.parse(file.url)
                isUploaded = true
            })
        }
        activity.imageAdapter.notifyDataSetChanged()
        activity.findViewById<RecyclerView>(R.id.recyclerView).show()
    }
}
