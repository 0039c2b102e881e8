/*
 * Passes upload progress for one image back to the rating screen's adapter, redrawing only that
 * item on each step and again at the end.
 */
package feedback

import com.ixridex.a4client.models.ImageModel
import com.ixridex.a4client.ui.newbackend.rating.RatingActivity

/** A comment picture's upload progress, shown on its item. */
class UploadCallback(private val item: ImageModel, private val activity: RatingActivity) :
    RatingActivity.ImageRequestBody.UploadProgressListener {

    override fun onProgress(progress: Int) {
        item.progress = progress
        notifyItem()
    }

    override fun onFinished() {
        notifyItem()
    }

    private fun notifyItem() {
        // The item is looked up on every call because the list may have changed since the upload
        // began; an item no longer in the list (index -1) is skipped.
        val index = activity.imageAdapter.getImages().indexOf(item)
        if (index >= 0) activity.imageAdapter.notifyItemChanged(index)
    }
}
