/*
 * Shows the host activity's achar portfolio images in a two-column grid, or an empty-state message
 * when there are none. onViewCreated reads the achar from the host activity and picks one of the
 * two branches. recycler sets up the grid layout, the adapter and the spacing decoration. Tapping
 * a cell opens GalleryActivity over every portfolio image, starting at the tapped one.
 */
package com.ixridex.a4client.ui.newbackend.acharprofile.fragments

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.R
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.inflate
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.remote.models.response.achar.Achar
import com.ixridex.a4client.remote.models.response.achar.portfolio.Portfolio
import com.ixridex.a4client.ui.common.widget.imageview.SanaImageView
import com.ixridex.a4client.ui.gallery.GalleryActivity
import com.ixridex.a4client.ui.gallery.GalleryItem
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.newbackend.acharprofile.AcharProfileActivity
import kotlinx.android.synthetic.main.fragment_achar_gallery.view.*

class AcharGalleryFragment : BaseFragment<AcharProfileActivity>(R.layout.fragment_achar_gallery) {
    companion object {
        fun newInstance(): AcharGalleryFragment {
            return AcharGalleryFragment()
        }
    }

    // Assigned in onViewCreated before recycler runs, because recycler and the adapter read its
    // portfolios.
    lateinit var achar:Achar
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        achar = hostActivity.achar
        if (achar.lookup?.portfolios == null || achar.lookup?.portfolios!!.isEmpty()) {
            requireView().tvEmptyTextView.text = "متخصص هیچ تصویری ارائه نداده است."
            requireView().tvEmptyTextView.show()
        } else {
            requireView().tvEmptyTextView.gone()
            recycler()
        }
    }

    private fun recycler() {
        val layoutManager = GridLayoutManager(context,2)
        layoutManager.orientation = RecyclerView.VERTICAL
        requireView().recyclerView.layoutManager = layoutManager
        requireView().recyclerView.adapter = AcharGalleryAdapter(achar.lookup!!.portfolios!!)
        // Two columns: outer edges get wider spacing than the gap between columns
        requireView().recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // No span size lookup is set, so each item fills one of the two spans: even
                // positions sit in the first column and odd positions in the second.
                val position = parent.getChildAdapterPosition(view)
                if(position % 2 == 0){
                    // In RTL the first column is on the right, so the wide outer side flips. For
                    // example, in LTR position 0 gets left 16dp and right 4dp, and position 1 gets
                    // left 4dp and right 16dp.
                    if(SanaApp.isRtl()){
                        outRect.right = dp(16)
                        outRect.left = dp(4)
                    }else{
                        outRect.right = dp(4)
                        outRect.left = dp(16)
                    }
                }else{
                    if(SanaApp.isRtl()){
                        outRect.right = dp(4)
                        outRect.left = dp(16)
                    }else{
                        outRect.right = dp(16)
                        outRect.left = dp(4)
                    }
                }
                // Positions 0 and 1 make up the first row, so only they get top spacing. Every
                // item gets 8dp below.
                if(position<=1)
                    outRect.top = dp(16)
                outRect.bottom = dp(8)
            }
        })
    }

    inner class AcharGalleryAdapter(val list:List<Portfolio>):RecyclerView.Adapter<RecyclerView.ViewHolder>(){
        inner class BadgeViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){
            internal val iv: SanaImageView = itemView.findViewById(R.id.iv)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as BadgeViewHolder
            holder.iv.setImage(list[position].image?.full)

            holder.itemView.click {
                // The position is read at click time instead of using the bound position, so it
                // stays correct after the holder is rebound. NO_POSITION clicks, for example
                // during a removal, are ignored.
                val pos = holder.adapterPosition
                if (pos != RecyclerView.NO_POSITION) {
                    // Passes the whole list so the gallery can move between images, opening at
                    // pos.
                    val intent: Intent =
                        GalleryActivity.newIntent(activity!!, list.map { GalleryItem(GalleryItem.Image(it.image?.full)) }, pos)
                    context?.run { startActivity(intent) }
                }
            }
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return BadgeViewHolder(parent.inflate(R.layout.item_achar_gallery))
        }

    }
}
