/*
 * Shows a list of cities loaded through CitiesViewModel and lets the user narrow it with a search
 * box, with the typed text highlighted in each row. Observers on the view model's cities and
 * updateCity streams are registered before fetchCities runs, so the first result reaches them.
 * Tapping a row goes through onCitySelected and setDefaultCity, then ends in onCitySavedInServer,
 * which posts a SetCityEvent and closes the screen. The fragment and its inner adapter share the
 * adapter reference and textToHighlight, which the search listener writes and onBindViewHolder
 * reads.
 */
package com.ixridex.a4client.ui.services

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ixridex.a4client.R
import com.ixridex.a4client.events.SetCityEvent
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.dp
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.getColorEx
import com.ixridex.a4client.extensions.highlightTextPart
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.extensions.inflate
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.remote.models.response.City
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.common.widget.search.SanaSearchView
import com.ixridex.a4client.ui.common.widget.search.SearchEmptyView
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4client.ui.home.HomeActivity
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.viewmodels.CitiesViewModel
import com.ixridex.a4client.utils.FeedbackUtil
import com.ixridex.a4client.utils.UserConfig

import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

class CitiesFragment : BaseFragment<HomeActivity>(R.layout.fragment_cities), SanaProgressToolbar.Callback {

    val viewModel by viewModel<CitiesViewModel>()
    internal var adapter: CitiesAdapter? = null
    /**
     * Stays empty until the first query change; it is set before updateItems so that the rows
     * being rebound highlight the current query.
     */
    private var textToHighlight: String = ""

    companion object {
        fun newInstance(): CitiesFragment {
            return CitiesFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.cities.observe(viewLifecycleOwner, Observer { resource ->
            if (resource != null) {
                when (resource.status) {
                    Status.SUCCESS -> {
                        // Each SUCCESS builds a new adapter from a fresh mutable copy of the data,
                        // so later filtering can clear and refill that copy without changing the
                        // resource's list.
                        adapter = CitiesAdapter(resource.data!!.toMutableList())
                        view.findViewById<RecyclerView>(R.id.recyclerView)?.adapter = adapter
                    }
                    Status.ERROR -> {
                        FeedbackUtil.snackbar(
                            activity,
                            getString(R.string.error_connecting),
                            isError = true
                        )
                        // Posting defers close to a later pass of the message loop instead of
                        // leaving the screen inside the observer callback.
                        view.post { close() }
                    }
                    else -> {
                    }
                }

                // The progress overlay shows only while the status is LOADING, and any other
                // status hides it.
                view.findViewById<FrameLayout>(R.id.progressView)?.showGone(resource.status == Status.LOADING)
            }
        })
        viewModel.updateCity.observe(viewLifecycleOwner, Observer { resource ->
            if (resource != null) {
                when (resource.status) {
                    Status.SUCCESS -> {
                        // Only reached for logged-in users, after the server accepts the city sent
                        // by setDefaultCity.
                        onCitySavedInServer(resource.data!!)
                    }

                    Status.ERROR -> {
                        FeedbackUtil.snackbar(
                            activity,
                            getString(R.string.error_connecting),
                            isError = true
                        )
                    }
                    else -> {
                    }
                }
                requireView().findViewById<FrameLayout>(R.id.progressView).showGone(resource.status == Status.LOADING)
            }
        })
        toolbar()
        recycler()
        listeners()
        // Called last so the observers above are already attached when results arrive.
        viewModel.fetchCities()
    }

    private fun listeners() {
        requireView().findViewById<SanaSearchView>(R.id.searchView).setOnQueryTextListener(object : SanaSearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String): Boolean {
                // Before the first successful load the adapter is null, so typing changes nothing.
                adapter?.let {
                    // Filtering always starts from originalData, so deleting characters widens the
                    // results again. contains is case-sensitive: "Ber" matches "Berlin" but "ber"
                    // does not.
                    val filteredList = it.originalData.filterTo(arrayListOf()) {
                        it.name.contains(newText)
                    }
                    textToHighlight = newText
                    it.updateItems(filteredList)
                    updateEmptyState()
                }
                return true
            }
        })
    }

    private fun recycler() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@CitiesFragment.context)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(RecyclerItemDivider(context!!))
    }

    private fun toolbar() {
        requireView().findViewById<SanaProgressToolbar>(R.id.toolbar).apply {
            showBack(false)
            showClose(UserConfig.isLoggedIn())
            setCallback(this@CitiesFragment)
        }
    }

    /**
     * Called only after a query change, so the empty view is not updated by the initial load.
     */
    private fun updateEmptyState() {
        adapter?.let {
            if (it.isEmpty()) {
                requireView().findViewById<SearchEmptyView>(R.id.searchEmptyView).show()
            } else {
                requireView().findViewById<SearchEmptyView>(R.id.searchEmptyView).gone()
            }
        }
    }

    /**
     * Logged-in users wait for the server, and the result returns through the updateCity observer.
     * Guests go straight to onCitySavedInServer.
     */
    private fun setDefaultCity(city: City) {
        if (UserConfig.isLoggedIn())
            viewModel.putDefaultCityToServer(city)
        else
            onCitySavedInServer(city)
    }

    /**
     * The adapter is detached and the reference dropped while the view still exists, since
     * requireView would throw after super.onDestroyView.
     */
    override fun onDestroyView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).swapAdapter(null, false)
        adapter = null
        super.onDestroyView()
    }

    internal fun close() {
        view?.hideKeyboard()
        activity?.onBackPressed()
    }

    internal fun onCitySelected(city: City) {
        setDefaultCity(city)
    }

    private fun onCitySavedInServer(city: City) {
        // The event is posted before closing, so subscribers receive the city while this screen is
        // still being dismissed.
        EventBus.getDefault().post(SetCityEvent(city))
        close()
    }

    inner class CitiesAdapter(var cities: MutableList<City>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * A separate copy is needed because updateItems clears and refills cities in place.
         * Without it the unfiltered list would be lost after the first search.
         */
        val originalData: List<City> = ArrayList(cities)

        fun isEmpty() = itemCount == 0

        /**
         * filter is a new list built by filterTo, so clearing cities first does not empty the list
         * being added.
         */
        fun updateItems(filter: List<City>) {
            cities.clear()
            cities.addAll(filter)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return CityViewHolder(parent.inflate(R.layout.item_region_name))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as CityViewHolder).apply {
                textView.text = cities[position].name.highlightTextPart(textToHighlight, context!!
                    .getColorEx(R.color.red))
                textView.click {
                    // The position is read at click time because the one captured at bind time can
                    // be stale after updateItems. NO_POSITION means the holder is no longer bound
                    // to an item.
                    val position = holder.adapterPosition
                    if (position == RecyclerView.NO_POSITION) return@click
                    onCitySelected(cities[position])
                }
            }
        }

        override fun getItemCount() = cities.size

        private inner class CityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal val textView: TextView = itemView.findViewById(R.id.name)
        }
    }

    override fun onCloseButtonPressed() {
        close()
    }

    /**
     * Left empty; toolbar() hides the back button with showBack(false).
     */
    override fun onBackButtonPressed() {
    }

    /**
     * Draws a horizontal line under each visible row, inset from the list's padding.
     */
    private class RecyclerItemDivider(context: Context) : RecyclerView.ItemDecoration() {
        private val mDivider = ContextCompat.getDrawable(context, R.drawable.line_divider)

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            // With zero padding, a 24dp inset and a width of 360dp, the line spans from 24dp to
            // 336dp.
            val left = parent.paddingLeft + dp(24)
            val right = parent.width - parent.paddingRight - dp(24)
            val childCount = parent.childCount
            // No divider is drawn below the last child
            for (i in 0 until childCount - 1) {
                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams
                // The line starts just below the child, including its bottom margin, and is as
                // tall as the drawable's intrinsic height. For example, a child bottom of 100 with
                // no margin and a height of 1 gives bounds from 100 to 101.
                val top = child.bottom + params.bottomMargin
                val bottom = top + mDivider!!.intrinsicHeight
                mDivider.setBounds(left, top, right, bottom)
                mDivider.draw(c)
            }
        }
    }
}
