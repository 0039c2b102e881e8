/*
 * Lists search results in one RecyclerView, with base categories filling the first positions and
 * sub categories following them, so getItemViewType, onCreateViewHolder and onBindViewHolder all
 * split on baseCats.size. A click on a row reports the item through callback (uuid and title for a
 * base category) or callback2 (uuid for a sub category). clear empties both lists in place and
 * redraws the view.
 */
package com.ixridex.a4client.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.inflate
import com.ixridex.a4client.remote.models.response.search.SearchResult
import com.ixridex.a4client.remote.models.response.services.BaseCategory
import com.ixridex.a4client.remote.models.response.services.SubCategory
import com.ixridex.a4client.ui.common.widget.imageview.SanaImageView

class SearchAdapter(
    var searchResult: SearchResult,
    val callback: (String, String) -> Unit,
    val callback2: (String) -> Unit): RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    private var typeBaseCat = 0
    private val typeSubCat = 1

    /**
     * True only when both lists are empty, since itemCount sums their sizes.
     */
    val isEmpty: Boolean
        get() = itemCount == 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == typeBaseCat) {
            BaseCatViewHolder(parent.inflate(R.layout.item_search_base_cat))
        }else{
            SubCatViewHolder(parent.inflate(R.layout.item_search_sub_cat))
            
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is BaseCatViewHolder){
            searchResult.baseCats[position].also {
                holder.title.text = it.title
                holder.image.setImage(it.image)
            }
            // The listener reads the holder's current adapterPosition rather than the bound
            // position, because a recycled or moved holder may now sit elsewhere; -1 means it has
            // no position, so the click is ignored.
            holder.itemView.click {
                val adapterPosition = holder.adapterPosition
                if (adapterPosition == -1) return@click
                searchResult.baseCats[adapterPosition].also {
                    callback(it.uuid, it.title)
                }
            }
        }else if (holder is SubCatViewHolder){
            // Sub categories are offset by the base count: with 3 base categories, position 5 maps
            // to subCats[2].
            searchResult.subCats[position - searchResult.baseCats.size].also {
                holder.title.text = it.title
            }
            holder.itemView.click {
                val adapterPosition = holder.adapterPosition
                if (adapterPosition == -1) return@click
                searchResult.subCats[adapterPosition - searchResult.baseCats.size].also {
                    callback2(it.uuid)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return searchResult.run {
            baseCats.size + subCats.size
        }
    }

    /**
     * With 2 base categories, positions 0 and 1 get typeBaseCat and positions from 2 onward get
     * typeSubCat.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < searchResult.baseCats.size){
            typeBaseCat
        }else{
            typeSubCat
        }
    }

    private inner class BaseCatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val title: TextView = itemView.findViewById(R.id.title)
        internal val image: SanaImageView = itemView.findViewById(R.id.imageView1)

    }

    private inner class SubCatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        internal val title: TextView = itemView.findViewById(R.id.title)

    }
    /**
     * Empties the lists inside searchResult itself, so any other holder of that same object sees
     * them empty too, then redraws every row.
     */
    internal fun clear(){
        searchResult.apply {
            searchResult.baseCats.clear()
            searchResult.subCats.clear()
        }
        notifyDataSetChanged()
    }
}
