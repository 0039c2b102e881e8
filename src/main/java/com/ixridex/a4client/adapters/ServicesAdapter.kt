/*
 * Feeds one RecyclerView with a flat list built from two sources: every service group first, then
 * a single header row if there are any categories, then one tile per category. getItemViewType and
 * getItemCount set this layout by position, and onBindViewHolder maps each position back into
 * serviceGroups or categories by subtracting those offsets. Each group row holds its own
 * horizontal RecyclerView whose item clicks are forwarded to callback2. Category tile clicks go to
 * callback, and each tile plays an entry animation the first time its position is bound.
 */
package com.ixridex.a4client.adapters

import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView

import com.ixridex.a4client.R
import com.ixridex.a4client.adapters.decorations.ServiceGroupDecoration
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.dpF
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.inflate
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.remote.newbackend.models.CategoriesResponse
import com.ixridex.a4client.remote.newbackend.models.HomeData2
import com.ixridex.a4client.remote.newbackend.models.ServiceGroup
import com.ixridex.a4client.ui.common.widget.imageview.SanaImageView

class ServicesAdapter(
        homeData: HomeData2,
        val callback: (CategoriesResponse) -> Unit,
        val callback2: ((serviceId: String, view: View?, serviceGroup: View?) -> Unit)? = null
) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * Highest position that has played the entry animation; starting at -1 lets position 0
     * animate, and scrolling back to earlier rows does not animate them again.
     */
    private var lastAnimatedPosition = -1

    /**
     * Category tiles start at list position serviceGroups.size + 1, so every read from this list
     * subtracts that offset.
     */
    private val categories = homeData.categories.toMutableList()
    val serviceGroups = homeData.serviceGroups
    private val typeServicesHeader = 1
    private val typeServices = 2
    /**
     * The three view type ids (0, 1, 2) must stay distinct, because onCreateViewHolder tells the
     * rows apart only by these values.
     */
    private var typeServiceGroup = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        // Any view type other than group or header falls through to a category tile.
        if (viewType == typeServiceGroup)
            return ServiceGroupViewHolder(parent.inflate(R.layout.item_service_group_list2))
        else if (viewType == typeServicesHeader)
            return BaseCatsHeaderViewHolder(parent.inflate(R.layout.item_categs_header))
        return ServicesViewHolder(parent.inflate(R.layout.item_service))
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if (holder is ServiceGroupViewHolder) {
            // Group rows fill positions 0 until serviceGroups.size, so the position indexes
            // serviceGroups directly.
            val serviceGroup = serviceGroups[position]

            holder.title.text = serviceGroup.title
            holder.description.text = serviceGroup.description
            holder.voucherTitle.text = serviceGroup.voucherTitle
            holder.voucherSubtitle.text = serviceGroup.voucherSubtitle
            holder.voucherCode.text = serviceGroup.voucherCode

            // Holders are recycled, so both branches set translationY explicitly. When a subtitle
            // exists, the title and subtitle move 2dp toward each other; when it is missing, the
            // title returns to 0.
            if (serviceGroup.voucherSubtitle.isNullOrBlank()) {
                holder.voucherSubtitle.gone()
                holder.voucherTitle.translationY = 0f
            } else {
                holder.voucherSubtitle.show()
                holder.voucherTitle.translationY = dpF(2)
                holder.voucherSubtitle.translationY = dpF(-2)
            }

            if (serviceGroup.description.isNullOrBlank()) {
                holder.description.gone()
                holder.title.translationY = 0f
            } else {
                holder.description.show()
                holder.title.translationY = dpF(2)
                holder.description.translationY = dpF(-2)
            }

            // The whole voucher code group is shown only when the code is neither null nor blank.
            holder.voucherCodeGroup.showGone(!serviceGroup.voucherCode.isNullOrBlank())

            // Each bind installs a new inner adapter for this group's services.
            holder.setAdapter(serviceGroup.services)
            return
        }

        if (holder is ServicesViewHolder) {
            // With 3 groups, the header sits at position 3, and position 4 maps to categories[0].
            val category = categories[position - 1 - serviceGroups.size]
            holder.itemView.startEnterAnimation(position)
            holder.imageTitle.text = category.title
            holder.image.setImage(category.image)

            // The click reads adapterPosition when it fires rather than capturing position, since
            // rows may have shifted since the bind. NO_POSITION means the holder is no longer laid
            // out, so the click is dropped.
            holder.root.click {
                val pos = holder.adapterPosition
                if (pos == androidx.recyclerview.widget.RecyclerView.NO_POSITION) return@click
                callback(categories[pos - 1 - serviceGroups.size])
            }
        }
    }

    private fun View.startEnterAnimation(position: Int) {
        // If positions 0 to 5 have animated, binding 3 again skips the animation, and binding 6
        // animates and raises the mark to 6.
        if (position > lastAnimatedPosition) {
            val animation = AnimationUtils.loadAnimation(this.context, R.anim.item_animation_from_bottom)
            this.startAnimation(animation)
            lastAnimatedPosition = position
        }
    }

    override fun getItemCount(): Int {
        // With 2 groups and 5 categories this gives 5 + 1 + 2 = 8 rows. With no categories the
        // header is left out, leaving only the group rows.
        return categories.size + (if (categories.size > 0) 1 else 0) + serviceGroups.size
    }

    override fun getItemViewType(position: Int): Int {
        if (position < serviceGroups.size) return typeServiceGroup
        // When there are no categories, getItemCount stops before this position, so a header is
        // never requested.
        if (position == serviceGroups.size) return typeServicesHeader
        return typeServices
    }

    private inner class ServiceGroupViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        internal val title: TextView = itemView.findViewById(R.id.title)
        internal val description: TextView = itemView.findViewById(R.id.description)
        internal val voucherTitle: TextView = itemView.findViewById(R.id.voucher_title)
        internal val voucherSubtitle: TextView = itemView.findViewById(R.id.voucher_subtitle)
        internal val voucherCode: TextView = itemView.findViewById(R.id.voucher_code)
        internal val voucherCodeGroup: androidx.constraintlayout.widget.Group = itemView.findViewById(R.id.voucherCodeGroup)
        internal val innerRv: androidx.recyclerview.widget.RecyclerView = itemView.findViewById(R.id.inner_recycler)

        init {
            // The layout manager and the 16dp decoration are set once per holder here, so
            // rebinding does not stack decorations.
            innerRv.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(itemView.context, androidx.recyclerview.widget.RecyclerView.HORIZONTAL, false)
            innerRv.addItemDecoration(ServiceGroupDecoration(dp(16)))
        }

        fun setAdapter(services: List<ServiceGroup.Service>) {
            // When callback2 is null, clicks on inner services do nothing.
            innerRv.adapter = ServiceGroupAdapter(services) { id, iconView, serviceView ->
                callback2?.invoke(id, iconView, serviceView)
            }
        }
    }

    private inner class ServicesViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        internal val imageTitle: TextView = itemView.findViewById(R.id.text)
        internal val image: SanaImageView = itemView.findViewById(R.id.imageView1)
        internal val root: ViewGroup = itemView.findViewById(R.id.root)
    }

    inner class BaseCatsHeaderViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        /**
         * onBindViewHolder never touches this holder, so the header shows whatever text its layout
         * inflates with.
         */
        internal val header: TextView = itemView.findViewById(R.id.header)
    }
}
