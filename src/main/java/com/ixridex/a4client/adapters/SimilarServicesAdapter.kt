/*
 * Shows a list of SubCategory items, each as a title over a banner image. A click passes the item
 * and its image view to the delegate. The image gets a transition name only at click time, so just
 * the clicked view carries it.
 */
package com.ixridex.a4client.adapters

import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.inflate
import com.ixridex.a4client.remote.models.response.services.SubCategory
import com.ixridex.a4client.ui.common.widget.imageview.SanaRoundImageView

class SimilarServicesAdapter(
        private val items: List<SubCategory>,
        val callback: SimilarServicesDelegate
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface SimilarServicesDelegate {
        /**
         * The view defaults to null for callers that have no view to pass.
         */
        fun onSimilarServiceClicked(subCategory: SubCategory, view: View? = null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SimilarServicesViewHolder(parent.inflate(R.layout.item_service_group))
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as SimilarServicesViewHolder).apply {
            title.text = items[position].title
            image.setImage(items[position].banner)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                // Binding clears the name so a recycled holder cannot keep "transitionImage" from
                // an earlier click. The API check exists because transitionName is only available
                // from Lollipop onward.
                image.transitionName = ""
            clickableView.click {
                // Reads the position at click time; NO_POSITION means the holder has left the
                // layout, so the click is ignored.
                val adapterPosition = holder.adapterPosition
                if (adapterPosition == RecyclerView.NO_POSITION) return@click
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    image.transitionName = "transitionImage"
                callback.onSimilarServiceClicked(items[adapterPosition], image)
            }
        }
    }

    private inner class SimilarServicesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val title: TextView = itemView.findViewById(R.id.title)
        internal val image: SanaRoundImageView = itemView.findViewById(R.id.imageView1)
        internal val clickableView: View = itemView.findViewById(R.id.clickableView)
    }
}
