/*
 * Fills a service provider's profile screen from the achar and optional quote held by the host
 * activity, showing, hiding or collapsing each section by whether its data is present.
 * onViewCreated copies both objects into fields, then runs one private helper per section, and
 * each helper finds its views by ID on requireView(). Because every helper reads the achar field,
 * that field has to be assigned before any of them runs. Badges are shown in a two-column grid
 * through an inner adapter and an inline item decoration.
 */
package com.ixridex.a4client.ui.newbackend.acharprofile.fragments

import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixridex.a4client.R
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.commaSeparates
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.getColorEx
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.hide
import com.ixridex.a4client.extensions.inflate
import com.ixridex.a4client.extensions.sep
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.remote.models.response.Quote
import com.ixridex.a4client.remote.models.response.achar.Achar
import com.ixridex.a4client.remote.newbackend.models.Badge
import com.ixridex.a4client.ui.common.widget.ExpandableTextView
import com.ixridex.a4client.ui.common.widget.imageview.SanaCircleImageView
import com.ixridex.a4client.ui.common.widget.rating.SanaRatingBar
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.newbackend.acharprofile.AcharProfileActivity

import java.util.Locale

class AcharProfileFragment : BaseFragment<AcharProfileActivity>(R.layout.fragment_achar_profile) {

    /**
     * Assigned in onViewCreated from the host activity; if it is read before that, Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var achar: Achar
    /**
     * Null means there is no quote, and suggestedPrice then hides the whole price block.
     */
    var quote: Quote? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Both copies come before the helper calls below, since the helpers read these fields
        // rather than the activity.
        achar = hostActivity.achar
        quote = hostActivity.quote
        recycler()
        listeners()
        requireView().findViewById<SanaCircleImageView>(R.id.imageView).setImage(achar.profileImage)
        // The display name comes from Achar.toString(), so a change to that method changes this
        // label.
        requireView().findViewById<MyTextView>(R.id.tvProName).text = achar.toString()
        acharScore()
        suggestedPrice()
        aboutAchar()
        // The categories are passed through commaSeparates() and shown as one expandable text.
        requireView().findViewById<ExpandableTextView>(R.id.proficiencyExpandTextView).setText(achar.category.commaSeparates())
        socialNetworks()
    }

    private fun socialNetworks() {
        // The header shows when at least one of the two links is non-empty, so it never appears
        // above two hidden rows; a null lookup hides all three groups.
        requireView().findViewById<Group>(R.id.groupSocialNetworkHeader).showGone(
            !TextUtils.isEmpty(achar.lookup?.externalLink) || !TextUtils.isEmpty(achar.lookup?.instagramId)
        )
        requireView().findViewById<Group>(R.id.groupInstagram).showGone(
            !TextUtils.isEmpty(achar.lookup?.instagramId)
        )
        requireView().findViewById<Group>(R.id.groupWebsite).showGone(
            !TextUtils.isEmpty(achar.lookup?.externalLink)
        )
        // Set even when hidden; a null lookup leaves both fields with null text.
        requireView().findViewById<MyTextView>(R.id.tvWebSiteAddress).text = achar.lookup?.externalLink
        requireView().findViewById<MyTextView>(R.id.tvInstagramAddress).text = achar.lookup?.instagramId
    }

    private fun aboutAchar() {
        // isNullOrBlank hides the section for a null, empty or whitespace-only bio.
        requireView().findViewById<Group>(R.id.groupBio).showGone(!(achar.bio.isNullOrBlank()))
        requireView().findViewById<ExpandableTextView>(R.id.aboutProExpandTextView).setText(achar.bio)
    }

    private fun suggestedPrice() {
        if (hasQuote()) {
            // A quote whose price is null is treated as 0 and takes the else branch.
            val price = quote?.price ?: 0
            if (price > 0)
                requireView().findViewById<MyTextView>(R.id.priceForYou)?.text = price.sep()
            else {
                requireView().findViewById<MyTextView>(R.id.tvTooman).gone()
                // For a zero or negative price, the currency label is hidden and a fixed Persian
                // label is shown in place of a number.
                requireView().findViewById<MyTextView>(R.id.priceForYou)?.text = "توافقی"
            }
        } else {
            // With no quote, the whole suggested-price layout is removed rather than left empty.
            requireView().findViewById<ConstraintLayout>(R.id.achareSuggestedPrice).gone()
        }
    }

    private fun acharScore() {
        val score = achar.score
        // A rate of 0 or below counts as unrated. For example, rate 4.56 with weight 12.0 shows
        // "4.6" and "12" followed by the Persian word, and the bar gets 4.56.
        if (score != null && score.rate > 0) {
            requireView().findViewById<MyTextView>(R.id.tvScore).text = String.format(Locale.ENGLISH, "%.1f", score.rate)
            // toInt() truncates the weight, so 12.9 is shown as 12.
            requireView().findViewById<MyTextView>(R.id.tvRateCount).text = String.format(Locale.ENGLISH, "%d نظر", score.weight.toInt())
            requireView().findViewById<SanaRatingBar>(R.id.ratingBar).rating = score.rate
        } else {

            // hide() is used here, not gone(), unlike the price and bio sections.
            requireView().findViewById<MyTextView>(R.id.tvScore).hide()
            requireView().findViewById<MyTextView>(R.id.tvRateCount).hide()
            requireView().findViewById<SanaRatingBar>(R.id.ratingBar).hide()
        }
    }

    private fun hasQuote(): Boolean {
        return quote != null
    }

    private fun listeners() {
        requireView().findViewById<SanaCircleImageView>(R.id.imageView).click {
        }

    }

    /**
     * Runs first in onViewCreated. A missing achar.lookup leaves the badge list empty.
     */
    private fun recycler() {
        // The span count of 2 must match the even/odd column test in the decoration below.
        val gm = GridLayoutManager(context, 2)
        gm.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = gm
        // Visible badges only, active ones first
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = AcharBadgesAdapter(achar.lookup?.badges.orEmpty().filter { it.visible }.sortedBy { !it.isActive })
        // Two columns: the first column gets the wider outer margin, mirrored for RTL
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Even adapter positions are the first column. In LTR, position 0 gets 16dp left
                // and 4dp right, and position 1 gets 0 left and 16dp right.
                if (parent.getChildAdapterPosition(view) % 2 == 0) {
                    if (SanaApp.isRtl()) {
                        outRect.right = dp(16)
                        outRect.left = dp(4)
                    } else {
                        outRect.left = dp(16)
                        outRect.right = dp(4)
                    }

                } else {
                    if (SanaApp.isRtl()) {
                        outRect.right = 0
                        outRect.left = dp(16)
                    } else {
                        outRect.left = 0
                        outRect.right = dp(16)
                    }
                }
                // Every badge, including the first row, gets 8dp above it.
                outRect.top = dp(8)
            }
        })
    }

    /**
     * Holds the list that recycler already filtered and sorted. The sort is stable, so active and
     * inactive badges each keep their incoming order.
     */
    private inner class AcharBadgesAdapter(val badges: List<Badge>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return BadgeViewHolder(parent.inflate(R.layout.item_achar_badge))
        }

        override fun getItemCount(): Int {
            return badges.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The cast holds because onCreateViewHolder only ever creates BadgeViewHolder.
            holder as BadgeViewHolder
            val badge = badges[position]
            holder.tv.text = badge.titleFa
            // An active badge gets primary text colour and a green tick, and an inactive one gets
            // grey text and a grey tick.
            holder.tv.setTextColor(if (badge.isActive)
                context!!.getColorEx(R.color.primary_text)
            else
                context!!.getColorEx(R.color.gray))
            holder.iv.setImageResource(
                if (badge.isActive)
                    R.drawable.ic_green_tick_for_achar_badge
                else
                    R.drawable.ic_grey_tick_for_achar_badge
            )
        }


        /**
         * Looks up both child views once when the holder is created, so binding does not search
         * the item layout again.
         */
        private inner class BadgeViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            internal val tv: TextView = itemView.findViewById(R.id.text)
            internal val iv: ImageView = itemView.findViewById(R.id.icon)
        }
    }

    companion object {
        /**
         * Takes no arguments, because the fragment reads all its data from AcharProfileActivity.
         */
        fun newInstance() = AcharProfileFragment()
    }
}
