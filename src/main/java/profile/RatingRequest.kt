/*
 * Builds one gallery page from the host activity's intent and this fragment's arguments. The pro
 * is parsed from the AcharKEY JSON, and only the Portfolios page collects the full image URLs of
 * its portfolios. The inner adapter binds one image per cell and, on tap, opens GalleryActivity
 * over the whole list starting at the tapped item.
 */
package profile

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.inflate
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.remote.models.response.achar.Achar
import com.ixridex.a4client.ui.common.widget.imageview.SanaImageView
import com.ixridex.a4client.ui.gallery.GalleryActivity
import com.ixridex.a4client.ui.gallery.GalleryItem
import com.ixridex.a4f3client.R
import common.AppUtils

/**
 * One page of the pro's gallery (ExpertProfileGalleryActivity): the tab named under "isPageKey".
 * The work samples ("Portfolios") of the pro the screen was opened with ("AcharKEY") show in a
 * two-column grid; a tap opens them full screen. A tab with nothing to show says so.
 */
class RatingRequest : Fragment(R.layout.fragment_achar_gallery) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The result is nullable; a null achar or lookup below yields an empty list rather than
        // failing.
        val achar = AppUtils.fromJson(Achar::class.java, activity?.intent?.getStringExtra("AcharKEY"))
        val images = if (arguments?.getString("isPageKey") == "Portfolios") {
            // An item with no full image stays in the list as null, so positions stay aligned with
            // the portfolios.
            achar?.lookup?.portfolios.orEmpty().map { it.image?.full }
        } else emptyList()

        view.findViewById<TextView>(R.id.tvEmptyTextView).apply {
            text = "متخصص هیچ تصویری ارائه نداده است."
            // Shown only for an empty list; the grid stays in place with no items.
            showGone(images.isEmpty())
        }
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = GridLayoutManager(context, 2)
            adapter = ImagesAdapter(images)
        }
    }

    /**
     * Inner so that the tap handler can reach the fragment's startActivity and requireActivity.
     */
    inner class ImagesAdapter(private val images: List<String?>) : RecyclerView.Adapter<ImagesAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val iv: SanaImageView = view.findViewById(R.id.iv)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(parent.inflate(R.layout.item_achar_gallery))

        override fun getItemCount() = images.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            holder.iv.setImage(images[position])
            holder.itemView.click {
                // The position is read at tap time, not at bind time, because a recycled holder
                // can move; NO_POSITION during a pending layout is ignored.
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    // Every image, null ones included, becomes a gallery item, so the tapped
                    // position points at the same item in the full-screen list.
                    startActivity(GalleryActivity.newIntent(requireActivity(), images.map { GalleryItem(GalleryItem.Image(it)) }, pos))
                }
            }
        }
    }
}
