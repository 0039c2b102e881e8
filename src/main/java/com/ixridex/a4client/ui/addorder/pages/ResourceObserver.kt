/*
 * Renders the state of the region-list request inside SelectRegionFragment by reacting to each
 * Resource emission. Loading shows the spinner and hides the no-response panel, and errors show
 * that panel. Success sorts the regions, builds a RegionsAdapter tied to the fast scroller and
 * attaches it to the recycler view. Every view lookup goes through requireView(), which throws
 * unless the fragment's view exists when an emission arrives.
 */
package com.ixridex.a4client.ui.addorder.pages

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.remote.models.response.Region
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.common.FastScroller

internal class ResourceObserver(private val fragment: SelectRegionFragment) : Observer<Resource<List<Region>, ServerError>?> {
    override fun onChanged(resource: Resource<List<Region>, ServerError>?) {
        // A null emission is ignored, leaving the current screen unchanged.
        resource?.let { result ->
            when (result.status) {
                Status.SUCCESS -> {
                    fragment.hideLoading()
                    fragment.requireView().findViewById<FastScroller>(R.id.regions_fastscroller)?.setAllowBubbleDisplay(
                        true
                    )
                    // A success must carry non-null data or the !! throws; the list is ordered by
                    // name before the adapter receives it.
                    val sortedRegions = result.data!!.sortedBy { it.name }
                    fragment.adapter =
                        fragment.RegionsAdapter(sortedRegions, fragment.requireView().findViewById(R.id.regions_fastscroller))
                    fragment.requireView().findViewById<FastScroller>(R.id.regions_fastscroller)?.setScrollToY(0)
                    // The bubble-text lambda reads fragment.adapter on each call, so it uses
                    // whichever adapter is current and yields an empty string if none is set.
                    fragment.requireView().findViewById<FastScroller>(R.id.regions_fastscroller)?.let { scroller ->
                        // The second parameter keeps its default value
                        scroller.setViews(fragment.requireView().findViewById(R.id.recyclerView)) { position ->
                            fragment.adapter?.getBubbleText(position) ?: ""
                        }
                    }
                    fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = fragment.adapter
                }
                Status.ERROR -> {
                    fragment.getRegionsCalled = false
                    fragment.requireView().findViewById<ConstraintLayout>(R.id.noResponse)?.show()
                    fragment.hideLoading()
                }
                Status.LOADING -> {
                    fragment.requireView().findViewById<ConstraintLayout>(R.id.noResponse)?.gone()
                    fragment.showLoading()
                }
            }
        }
    }
}
