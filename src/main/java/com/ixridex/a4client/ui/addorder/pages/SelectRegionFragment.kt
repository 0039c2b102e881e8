/*
 * Lets the user pick one region from a list and turns the pick into this page's answer. The region
 * list comes from the activity-shared AddOrderViewModel. It is requested through getRegions and
 * observed with a ResourceObserver; tapping the no-response view retries. RegionsAdapter keeps the
 * selection in each Region's selected flag and mirrors the checked one into selectedRegion, which
 * onNextButtonClicked reads.
 */
package com.ixridex.a4client.ui.addorder.pages

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.inflate
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.models.body.OrderRequest
import com.ixridex.a4client.remote.models.response.Region
import com.ixridex.a4client.ui.common.FastScroller
import com.ixridex.a4client.ui.common.widget.radio.SRadioButton
import com.ixridex.a4client.ui.viewmodels.AddOrderViewModel
import com.ixridex.a4client.utils.Funnel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * fragment for REGION questions: the regions of the user's city, one to pick
 */
class SelectRegionFragment : AddOrderBaseFragment(R.layout.fragment_select_region) {

    /**
     * Shared with the host activity, so the regions LiveData outlives this page.
     */
    private val viewModel by sharedViewModel<AddOrderViewModel>(from = { activity as ViewModelStoreOwner })

    internal var adapter: RegionsAdapter? = null

    /**
     * Stops a second request while one is outstanding; both onViewCreated and the retry view go
     * through getRegions.
     */
    internal var getRegionsCalled = false

    /**
     * Null until the adapter restores an earlier answer or the user taps a row.
     */
    private var selectedRegion: Region? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            // Binds whatever adapter the field holds at this moment; a null field leaves the list
            // empty.
            adapter = this@SelectRegionFragment.adapter
        }
        viewModel.regions.observe(viewLifecycleOwner, ResourceObserver(this))
        requireView().findViewById<ConstraintLayout>(R.id.noResponse).click { getRegions() }
        getRegions()
    }

    private fun getRegions() {
        // The ERROR branch of ResourceObserver clears the flag, so a retry can ask again.
        if (getRegionsCalled) return
        viewModel.getRegions()
        getRegionsCalled = true
    }

    fun showLoading() {
        // The ?. covers a layout without progressView; requireView itself still throws when the
        // fragment has no view.
        requireView().findViewById<FrameLayout>(R.id.progressView)?.show()
    }

    fun hideLoading() {
        requireView().findViewById<FrameLayout>(R.id.progressView)?.gone()
    }

    /**
     * Without a pick, a mandatory question shows a toast and returns null so the wizard stays on
     * this page. An optional one returns the answer with its values emptied. With a pick, values
     * holds just the region id and regionText its name, which the summary page shows in its answer
     * row.
     */
    override fun onNextButtonClicked(): OrderRequest.Answer? {
        val region = selectedRegion
        if (region == null) {
            if (question.isMandatory) {
                toast(R.string.mandatory_question)
                return null
            }
            answer.values.clear()
            return answer
        }
        answer.values.clear()
        answer.values.add(region.id)
        answer.regionText = region.name
        // Only a question that was actually answered reaches the funnel record.
        Funnel.funnelQuestions(hostActivity.funnelList, question)
        return answer
    }

    override fun onBackPressed(): Boolean = false

    override fun onDestroyView() {
        // Detaching the adapter drops the list's reference to it; the adapter is an inner class
        // and so holds this fragment.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).swapAdapter(null, false)
        super.onDestroyView()
    }

    internal inner class RegionsAdapter(
        private val regions: List<Region>,
        private val fastScroller: FastScroller?
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        init {
            // A region answered before (this page's answer, else the question's stored answer) is
            // checked again.
            val chosen = (answer.values.firstOrNull() ?: question.answers.firstOrNull()) as? Number
            // The stored value is read as a Number and compared by toInt, so a stored 12.0 matches
            // id 12. A non-numeric value or no answer unchecks every row, and selectedRegion then
            // stays null.
            regions.forEach { it.selected = chosen != null && it.id == chosen.toInt() }
            selectedRegion = regions.firstOrNull { it.selected }
        }

        /**
         * The first letter of the name, for FastScroller's bubble; an out-of-range position gives
         * an empty string.
         */
        fun getBubbleText(position: Int): String = regions.getOrNull(position)?.name?.take(1) ?: ""

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            RegionViewHolder(parent.inflate(R.layout.item_region))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as RegionViewHolder
            val region = regions[position]
            viewHolder.name.text = region.name
            viewHolder.rb.isChecked = region.selected
            viewHolder.itemView.click {
                // The position is read at click time, not captured at bind time, so it follows
                // later moves. NO_POSITION means the holder has no current position, and the tap
                // is ignored.
                val adapterPosition = holder.adapterPosition
                if (adapterPosition == RecyclerView.NO_POSITION) return@click
                // Single choice: clear every flag, set one, then rebind every row so the old radio
                // button unchecks.
                regions.forEach { it.selected = false }
                regions[adapterPosition].selected = true
                selectedRegion = regions[adapterPosition]
                notifyDataSetChanged()
            }
        }

        override fun getItemCount(): Int = regions.size

        private inner class RegionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val name: TextView = itemView.findViewById(R.id.name)
            val rb: SRadioButton = itemView.findViewById(R.id.rb)
        }
    }

    companion object {
        fun newInstance(page: Int): SelectRegionFragment {
            val fragment = SelectRegionFragment()
            val args = Bundle()
            args.putInt("PageKEY", page)
            fragment.arguments = args
            return fragment
        }
    }
}
