/*
 * Shows service entries as rows with a title and an image, and animates a row only when its
 * position is higher than any animated before. A tap passes the service id plus the image and
 * title views to callback. On Lollipop and above, only the tapped row's views get transition
 * names, and the names are cleared on the holder kept in lastTapped, so at most one row carries
 * them when the callback runs.
 */
package com.ixridex.a4client.adapters

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.inflate
import com.ixridex.a4client.remote.newbackend.models.ServiceGroup
import com.ixridex.a4client.ui.common.widget.imageview.SanaRoundImageView

class ServiceGroupAdapter(internal val items: List<ServiceGroup.Service>,
                          internal val callback: ((String, View, View) -> Unit?)? = null) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class ServiceGroupViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        internal val title: TextView = itemView.findViewById(R.id.title)
        internal val image: SanaRoundImageView = itemView.findViewById(R.id.imageView1)
        internal val clickableView: View = itemView.findViewById(R.id.clickableView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ServiceGroupViewHolder(parent.inflate(R.layout.item_service_group))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, pos: Int) {
        holder as ServiceGroupViewHolder
        holder.title.text = items[pos].title
        holder.image.setImage(items[pos].image)
        // Holders are recycled, so names left over from an earlier tap are cleared before the row
        // is reused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.image.transitionName = null
            holder.title.transitionName = null
        }
        val itemView = holder.itemView
        startEnterAnimation(itemView, pos)
        // Reads adapterPosition at tap time; -1 means the holder is detached from the data, so the
        // tap is dropped.
        holder.clickableView.click {
            val adapterPosition = holder.adapterPosition
            if (adapterPosition == -1) return@click
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                lastTapped?.let {
                    it.image.transitionName = null
                    it.title.transitionName = null
                }
                lastTapped = holder
                holder.image.transitionName = "transitionImage"
                holder.title.transitionName = "transitionTitle"
            }
            callback?.invoke(items[adapterPosition].id, holder.image, holder.title)
        }
    }
    /**
     * Highest position animated so far; once positions 0 to 4 have been bound, binding 2 again
     * plays nothing.
     */
    private var lastAnimatedPosition = -1
    /**
     * The holder whose views currently hold the transition names; it is only set on Lollipop and
     * above.
     */
    private var lastTapped: ServiceGroupViewHolder? = null
    private fun startEnterAnimation(itemView: View, position: Int) {
        if (position > lastAnimatedPosition) {
            itemView.startAnimation(
                AnimationUtils.loadAnimation(itemView.context, R.anim.item_animation_from_bottom)
            )
            lastAnimatedPosition = position
        }
    }
}
