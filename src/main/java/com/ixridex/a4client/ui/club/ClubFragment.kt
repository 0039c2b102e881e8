/*
 * Club screen that loads chareh data through CharehLoader when its view is created, and again on
 * retry or pull-to-refresh. The loader callbacks toggle progressView while loading, show the
 * noResponse retry view on error or failure, and hand a successful response to createItems.
 * createItems rebuilds the screen: header texts, the pyramid animation scaled from the best-ranked
 * entry, the top-rank and nearby lists, and the details button. Most view accesses use safe calls,
 * so a missing view skips that update instead of throwing.
 */
package com.ixridex.a4client.ui.club

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.methods.get.CharehLoader
import com.ixridex.a4client.remote.models.error.CharehError
import com.ixridex.a4client.remote.models.response.Chareh
import com.ixridex.a4client.remote.models.response.Rank
import com.ixridex.a4client.ui.home.HomeActivity
import com.ixridex.a4client.ui.newbackend.BaseFragment
import kotlinx.android.synthetic.main.fragment_club.*
import model.CharehDetail

class ClubFragment : BaseFragment<HomeActivity>(R.layout.fragment_club) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listeners()
        getChareh()
    }

    private fun listeners() {
        noResponse.click {
            getChareh()
        }

        aboutChareh.click {
            startActivity(AboutCharehActivity.newIntent(context!!))
        }

        // The swipe spinner is turned off at once; progressView shows loading instead.
        swipe.setOnRefreshListener {
            swipe?.isRefreshing = false
            getChareh()
        }
    }

    private fun getChareh() {
        // The retry view is hidden before each request and shown again by onError or onFailure, so
        // tapping it starts a fresh attempt.
        noResponse?.gone()
        CharehLoader.load(context, object : OnServerResponseListener<Chareh, CharehError> {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: Chareh) {
                createItems(response)
            }

            override fun onError(error: CharehError) {
                noResponse?.show()
            }

            override fun onFailure(error: Throwable) {
                noResponse?.show()
            }

            override fun loading(isLoading: Boolean) {
                if (isLoading) {
                    progressView?.show()
                } else {
                    progressView?.gone()
                }
            }
        })
    }


    @SuppressLint("SetTextI18n")
    private fun createItems(response: Chareh) {
        // Both lists are cleared first so that repeated loads from retry or refresh don't
        // duplicate rows.
        llTopRanks?.removeAllViews()
        llNearBy?.removeAllViews()
        scrollView?.show()
        userChareh?.text = "${response.userChareh} ${getString(R.string.chareh)}"
        userChareh?.show()
        tvInfo?.text = response.infoTxt
        tvInfo2?.text = response.infoTxt2

        // A single pass finds the entry with the smallest rank number, keeping the first one on
        // ties. For ranks 3, 1, 2 it picks the rank-1 entry. If topRanks is empty it stays null
        // and the pyramid is skipped.
        var minimumRankItem: Rank? = null
        val ranks = response.topRanks.iterator()
        if (ranks.hasNext()) {
            minimumRankItem = ranks.next()
            if (ranks.hasNext()) {
                var minRank: Int = minimumRankItem.rank
                do {
                    val e = ranks.next()
                    val rank = e.rank
                    if (minRank > rank) {
                        minimumRankItem = e
                        minRank = rank
                    }
                } while (ranks.hasNext())
            }
        }

        if (minimumRankItem != null) {
            // The best entry's points map to 100 on the pyramid scale. For example, with 500
            // points the ratio is 5, so bronzePoint 100 becomes 20, goldenPoint 300 becomes 60,
            // and userChareh 700 becomes 140, capped to 100.
            val ratio = minimumRankItem.charehPoints.toFloat() / 100
            // A ratio of zero or below would make the divisions meaningless, so the pyramid is
            // left unchanged.
            if (ratio > 0) {
                val bronzeIndicator = response.bronzePoint / ratio
                val goldenIndicator = response.goldenPoint / ratio
                val userProgress = minOf(response.userChareh / ratio, 100f)
                pyramid?.ratio = ratio
                pyramid?.urChareh = response.userChareh
                pyramid?.startAnimation(bronzeIndicator, goldenIndicator, userProgress, 100f)
            }

        }

        val sortedRanks = response.topRanks.sortedBy { it.rank }
        for (rank in sortedRanks) {
            // Each pack is shown from inside its loop, so it becomes visible only when its list
            // has at least one entry.
            llTopRanksPack?.show()
            val view = createTopRankItem(rank)
            llTopRanks?.addView(view)
        }


        for ((index, rank) in response.nearbyRanks.withIndex()) {
            llNearByPack?.show()
            val view = createNearByItem(rank)
            llNearBy?.addView(view)
        }

        aboutChareh?.show()
        charehDetails?.show()
        charehDetails?.click {
            // Top and nearby ranks are merged, and entries with duplicate rank numbers are
            // dropped, keeping the first. This means top ranks win over nearby ones. The result is
            // passed as CharehDetail parcelables under the "details" key.
            val details = (sortedRanks + response.nearbyRanks).distinctBy { it.rank }.map { CharehDetail(it) }
            startActivity(Intent(context, CharehDetailsActivity::class.java).putParcelableArrayListExtra("details", ArrayList(details)))
        }
    }

    /**
     * Builds one list row. For the current user's row, the name is replaced with the fixed text
     * "من" and all three fields are colored green.
     */
    private fun createNearByItem(rank: Rank): View {
        // Inflating with a null parent drops the root's layout params, so the row takes the
        // container's defaults on addView.
        val v = layoutInflater.inflate(R.layout.item_chareh, null)
        val tvRank = v.findViewById<TextView>(R.id.tvRank)
        tvRank.text = rank.rank.toString()
        val tvMobile = v.findViewById<TextView>(R.id.tvMobile)
        tvMobile.text = rank.nameOrPhone
        val tvChareh = v.findViewById<TextView>(R.id.tvChareh)
        tvChareh.text = rank.charehPoints.toString()



        if (rank.isMe) {
            tvMobile.text = "من"
            tvRank.setTextColor(ContextCompat.getColor(context!!, R.color.green))
            tvMobile.setTextColor(ContextCompat.getColor(context!!, R.color.green))
            tvChareh.setTextColor(ContextCompat.getColor(context!!, R.color.green))

        }
        return v
    }

    /**
     * Builds the same row as createNearByItem, with the same handling of the current user.
     */
    private fun createTopRankItem(rank: Rank): View {
        val v = layoutInflater.inflate(R.layout.item_chareh, null)
        val tvRank = v.findViewById<TextView>(R.id.tvRank)
        tvRank.text = rank.rank.toString()
        val tvMobile = v.findViewById<TextView>(R.id.tvMobile)
        tvMobile.text = rank.nameOrPhone
        val tvChareh = v.findViewById<TextView>(R.id.tvChareh)
        tvChareh.text = rank.charehPoints.toString()

        if (rank.isMe) {
            tvMobile.text = "من"
            tvRank.setTextColor(ContextCompat.getColor(context!!, R.color.green))
            tvMobile.setTextColor(ContextCompat.getColor(context!!, R.color.green))
            tvChareh.setTextColor(ContextCompat.getColor(context!!, R.color.green))

        }

        return v
    }


    companion object {
        fun newInstance(): ClubFragment {
            return ClubFragment()
        }
    }
}
