/*
 * Shows one row per entry of the ProList's achars, inflating item_pro for each. Binding fills in
 * no data and only plays a slide-from-bottom entry animation, which lastAnimatedPosition limits to
 * positions higher than any already animated.
 */
package com.ixridex.a4client.adapters

import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.inflate
import com.ixridex.a4client.remote.newbackend.models.ProList

class ProsAdapter(var items: ProList, val callback: () -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ProViewHolder(
                parent.inflate(R.layout.item_pro))
        
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemView = holder.itemView
        startEnterAnimation(itemView, position)
    }
    
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate.
     */
    private var lastAnimatedPosition = -1
    
    private fun startEnterAnimation(itemView: View, position: Int) {
        // Rows reached again by scrolling back, such as position 2 after 5, are not animated a
        // second time.
        if (position > lastAnimatedPosition) {
            itemView.startAnimation(
                AnimationUtils.loadAnimation(itemView.context, R.anim.item_animation_from_bottom)
            )
            lastAnimatedPosition = position
        }
    }
    
    override fun getItemCount(): Int = items.achars.size
    private inner class ProViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
