/*
 * Keeps the thumbnail strip in step with the gallery pager. On each page change it moves the
 * adapter's selection mark and scrolls the strip to that thumbnail.
 */
package gallerydetail

import androidx.viewpager2.widget.ViewPager2
import com.ixridex.a4client.ui.gallery.GalleryActivity
import com.ixridex.a4f3client.R

/**
 * Keeps the thumbnail strip on the picture the pager shows.
 */
class PageChangeListener(private val activity: GalleryActivity) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        val adapter = activity.thumbnailAdapter
        val previous = adapter.selectedPosition
        adapter.selectedPosition = position
        // Redrawing both the old and the new row moves the highlight without rebinding the rest of
        // the strip.
        adapter.notifyItemChanged(previous)
        adapter.notifyItemChanged(position)
        // If the strip is not in the layout, the ?. call skips the scroll.
        activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycler)
            ?.smoothScrollToPosition(position)
    }
}
