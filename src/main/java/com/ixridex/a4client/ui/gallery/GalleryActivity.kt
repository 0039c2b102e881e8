/*
 * Shows a list of gallery items as full-screen pages with a horizontal thumbnail strip underneath.
 * The caller builds the intent with newIntent, which stores the list as JSON and the starting
 * index. onCreate parses that list and hands the same list to both adapters, so a page index and a
 * thumbnail index always point to the same item. Pager changes go to PageChangeListener and
 * thumbnail taps go to ThumbnailClickListener, and both get this activity. toggleControls shows or
 * hides the strip and the info area together.
 */
package com.ixridex.a4client.ui.gallery

import com.ixridex.a4client.extensions.click
import util.toPx
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.Fade
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.reflect.TypeToken
import com.ixridex.a4client.ui.common.widget.imageview.SanaImageView
import com.ixridex.a4f3client.R
import gallerydetail.PageChangeListener
import gallerydetail.ThumbnailClickListener
import com.ixridex.a4client.ui.activities.BaseActivity
import json.JsonConfig
import json.JsonUtils

class GalleryActivity : BaseActivity() {

    companion object GalleryIntentFactory {

        /**
         * The keys "items" and "position" must match the ones onCreate reads. A null context
         * throws here because of the !! operator.
         */
        fun newIntent(context: Context?, items: List<GalleryItem>, position: Int): Intent {
            return Intent()
                .setClass(context!!, GalleryActivity::class.java)
                .putExtra("items", JsonUtils.toJson(items))
                .putExtra("position", position)
        }
    }

    private lateinit var galleryPager: ViewPager2
    private lateinit var galleryAdapter: GalleryPagerAdapter

    private lateinit var thumbnailRecyclerView: RecyclerView
    lateinit var thumbnailAdapter: ThumbnailAdapter

    private var infoContainer: ViewGroup? = null

    private lateinit var items: List<GalleryItem>
    private var position = 0

    private var initialised = true

    /**
     * Leaving through the transition path reports RESULT_OK to the caller. The close button calls
     * plain finish(), which sets no result here.
     */
    override fun finishAfterTransition() {
        setResult(RESULT_OK)
        super.finishAfterTransition()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_gallery)

        // A recreated activity closes instead of rebuilding. This return happens before any view
        // is looked up, so onDestroy has to check which lateinit fields were set.
        if (savedInstanceState != null) {
            finish()
            return
        }

        infoContainer = findViewById(R.id.gallery_info_container)
        galleryPager = findViewById(R.id.gallery_item_pager)
        thumbnailRecyclerView = findViewById(R.id.recycler)

        // extract items from intent extras.
        val listType = TypeToken.getParameterized(List::class.java, GalleryItem::class.java).getType()
        val itemsString = intent.getStringExtra("items")
        items = JsonConfig.gson.fromJson(itemsString, listType)
        position = intent.getIntExtra("position", 0)

        thumbnailRecyclerView.setHasFixedSize(true)
        thumbnailRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        thumbnailAdapter = ThumbnailAdapter(items)
        thumbnailRecyclerView.adapter = thumbnailAdapter

        galleryAdapter = GalleryPagerAdapter(this)
        galleryAdapter.items = items
        // The items are assigned after the adapter is built, so the adapter is told about them
        // before it is attached to the pager.
        galleryAdapter.notifyDataSetChanged()

        galleryPager.adapter = galleryAdapter
        galleryPager.registerOnPageChangeCallback(PageChangeListener(this))
        galleryPager.setPageTransformer(GalleryPagerTransformer())
        // ViewPager2 clamps this index to the valid page range, so an out-of-range position opens
        // the nearest valid page.
        galleryPager.setCurrentItem(position)

        // finish when the close button is clicked
        findViewById<AppCompatImageView>(R.id.ivClose).click {
            finish()
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val transition = Fade()
            transition.duration = 1000
            window.enterTransition = transition
            // The enter fade waits until startPostponedEnterTransition is called.
            postponeEnterTransition()
        }
    }

    override fun onDestroy() {
        // These guards cover the early return in onCreate, where the views were never assigned.
        if (::thumbnailRecyclerView.isInitialized) {
            thumbnailRecyclerView.adapter = null
            thumbnailRecyclerView.recycledViewPool.clear()
        }
        if (::galleryPager.isInitialized) {
            galleryPager.adapter = null
        }
        super.onDestroy()
    }

    /** A tap on the picture shows or hides the thumbnails and the info. */
    fun toggleControls() {
        // The strip's current visibility decides the new state for both views. For example, a
        // visible strip hides both, even if the info area was already gone.
        val show = thumbnailRecyclerView.visibility != View.VISIBLE
        thumbnailRecyclerView.visibility = if (show) View.VISIBLE else View.GONE
        infoContainer?.visibility = if (show) View.VISIBLE else View.GONE
    }

    inner class GalleryPagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {

        var items: List<GalleryItem>? = null
        val fragments = SparseArray<GalleryItemFragment>()

        override fun getItemCount() : Int { return items?.size ?: 0 }

        /**
         * FragmentStateAdapter calls this only for indexes below getItemCount, so items is
         * non-null here. Each page gets its item as JSON under "item" and its index under
         * "position".
         */
        override fun createFragment(position : Int) : Fragment {
            val galleryItem = items!![position]
            val fragment = GalleryItemFragment()
            val bundle = Bundle()
            bundle.putString("item", JsonUtils.toJson(galleryItem))
            bundle.putInt("position", position)
            fragment.arguments = bundle
            // If a page is created again, its new fragment replaces the older entry for that
            // position.
            fragments.put(position, fragment)
            return fragments[position]
        }
    }

    inner class ThumbnailAdapter(val items: List<GalleryItem>) :
        RecyclerView.Adapter<ThumbnailAdapter.ThumbnailViewHolder>() {

        /**
         * This is the thumbnail drawn with wide margins. Changing it shows only after the affected
         * items are bound again.
         */
        var selectedPosition = 0

        override fun getItemCount() = items.size

        override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
            val itemView = holder.itemView
            val params = itemView.layoutParams as RecyclerView.LayoutParams
            val normal = 1
            val selected = 8

            // Both branches set the margins because holders are reused. For example, with
            // selectedPosition 2, item 2 gets 8 dp on each side and every other item gets 1 dp.
            if (position == selectedPosition) {
                params.leftMargin = selected.toPx()
                params.rightMargin = selected.toPx()
            } else {
                params.leftMargin = normal.toPx()
                params.rightMargin = normal.toPx()
            }

            // Displaying thumbnail for each item
            holder.imageView.setImage(items[position].image?.url)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
            // Inflating against the parent without attaching gives the view
            // RecyclerView.LayoutParams, which the cast in onBindViewHolder relies on.
            val itemView = LayoutInflater.from(this@GalleryActivity)
                .inflate(R.layout.item_gallery_thumbnail, parent, false)
            return ThumbnailViewHolder(itemView)
        }

        inner class ThumbnailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val imageView: SanaImageView = itemView.findViewById(R.id.imageView1)

            init {
                // The listener is created once per holder, not on every bind, so it receives the
                // holder itself rather than a fixed position.
                imageView.setOnClickListener(ThumbnailClickListener(this, this@GalleryActivity, this@ThumbnailAdapter))
            }
        }
    }
}
