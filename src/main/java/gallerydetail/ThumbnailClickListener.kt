/*
 * Connects thumbnail taps to the gallery pager. Thumbnails and pager pages share indices, so a tap
 * sets the pager's current item to the tapped row's position.
 */
package gallerydetail

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ixridex.a4client.ui.gallery.GalleryActivity
import com.ixridex.a4f3client.R

/**
 * A tapped thumbnail brings its picture into the pager.
 */
class ThumbnailClickListener(
    private val holder: RecyclerView.ViewHolder,
    private val activity: GalleryActivity,
    @Suppress("unused") private val adapter: GalleryActivity.ThumbnailAdapter
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The position is read at tap time because the holder may have been rebound; NO_POSITION,
        // for a row being removed or laid out, is ignored.
        val position = holder.adapterPosition
        if (position != RecyclerView.NO_POSITION) {
            activity.findViewById<ViewPager2>(R.id.gallery_item_pager).currentItem = position
        }
    }
}
