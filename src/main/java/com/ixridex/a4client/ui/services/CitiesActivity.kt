/*
 * Lets the user pick a city from a list loaded through the view model, with a search box that
 * filters it by name. The cities observer refills the shared cityList and builds the full-list
 * adapter. The search observer builds a filtered adapter from that same list and swaps it into the
 * one RecyclerView, falling back to the full list when the query is empty. Tapping a city saves
 * it, then either stores it as a favorite when a token exists or closes the screen. Back
 * navigation and the close button do nothing until a city is selected.
 */
package com.ixridex.a4client.ui.services

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.ui.activities.BaseActivity
import com.ixridex.a4client.ui.common.widget.search.SanaSearchView
import com.ixridex.a4f3client.R
import helpers.CoroutineLauncher
import utils.ViewUtils
import com.ixridex.a4client.remote.models.response.City
import prefs.AppPreferences
import androidx.core.content.ContextCompat
import utils.DateUtils
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.viewmodels.CitiesViewModel

class CitiesActivity : BaseActivity() {
    companion object {
        const val defaultCode = 0
        /**
         * The launch intent shows the back button and hides close, though onCreate still hides
         * both while no city is selected.
         */
        fun createIntent(context: Context): Intent {
            return Intent()
                .setClass(context, CitiesActivity::class.java)
                .putExtra("back", true)
                .putExtra("close", false)
        }

        /**
         * Closes only once a selected city exists; otherwise the tap is ignored and the keyboard
         * stays.
         */
        fun finishIfSelected(activity: CitiesActivity) {
            with(activity) {
                if (viewModel.selectedCity.value != null) {
                    window?.decorView?.hideKeyboard()
                    finish()
                }
            }
        }
    }

    val viewModel: CitiesViewModel by lazy { ViewUtils.getViewModel(this, CitiesViewModel::class) }

    /**
     * Holds the last non-loading result. Search filters read from it, so searches before the first
     * load match nothing.
     */
    val cityList = arrayListOf<City>()
    var searchAdapter: CityAdapter? = null
    var regionAdapter: CityAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_cities)
        findViewById<AppCompatImageButton>(R.id.back).showGone(intent.getBooleanExtra("back", false))
        findViewById<AppCompatImageButton>(R.id.close).showGone(intent.getBooleanExtra("close", false))
        // Both buttons go through gone() only while no city is selected, which matches
        // onBackPressed refusing to leave in that state.
        if (viewModel.selectedCity.value == null) {
            findViewById<AppCompatImageButton>(R.id.back).gone()
            findViewById<AppCompatImageButton>(R.id.close).gone()
        }

        // Observed so the Room query stays live and selectedCity.value follows the database.
        viewModel.selectedCity.observe(this, Observer { })
        viewModel.cities.observe(
            this,
            Observer { resource ->
                resource?.takeIf { it.status != Status.LOADING }?.let { it.data ?: emptyList() }?.let {
                    cityList.clear()
                    cityList.addAll(it)
                    // A fresh adapter is built over cityList on each result.
                    regionAdapter = CityAdapter(cityList)
                    findViewById<RecyclerView>(R.id.recyclerView).adapter = regionAdapter
                    if (it.isNotEmpty()) {
                        findViewById<ConstraintLayout>(R.id.noResponse).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recyclerView)
                            .adapter?.notifyItemRangeInserted(0, it.size)
                    } else {
                        findViewById<ConstraintLayout>(R.id.noResponse).visibility = View.VISIBLE
                    }
                }
            },
        )

        viewModel.searchQuery.observe(
            this,
            Observer {
                it?.let {
                    // The match is a case-sensitive substring test, so the query "ka" matches
                    // "Baka" but not "Kazan".
                    searchAdapter = CityAdapter(cityList.filterTo(arrayListOf()) { city -> city.name.contains(it) })
                    searchAdapter?.query = it
                    searchAdapter?.notifyDataSetChanged()

                    // Clearing the query switches back to the full-list adapter rather than a
                    // filter that matches everything.
                    if (it.isNotEmpty()) {
                        findViewById<RecyclerView>(R.id.recyclerView).adapter = searchAdapter
                    } else {
                        findViewById<RecyclerView>(R.id.recyclerView).adapter = regionAdapter
                    }
                }
            },
        )

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            CityDividerDecoration(this),
        )

        // Favorite Cities
        findViewById<RecyclerView>(R.id.favoriteRecyclerView).let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.addItemDecoration(CityDividerDecoration(this))
        }
        findViewById<SanaSearchView>(R.id.searchView).setOnQueryTextListener(
            object : SanaSearchView.OnQueryTextListener {
                // Submit and typing both write the same value, so the list is filtered on every
                // keystroke.
                fun onQueryTextSubmit(query: String?): Boolean {
                    viewModel.searchQuery.value = query
                    return true
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    viewModel.searchQuery.value = newText
                    return true
                }
            },
        )
        // Tapping the empty-state view retries the load.
        findViewById<ConstraintLayout>(R.id.noResponse).click { viewModel.loadCities() }
        // The empty handler makes taps on the toolbar do nothing.
        findViewById<ConstraintLayout>(R.id.toolbar).click { }
        findViewById<AppCompatImageButton>(R.id.close).click {
            finishIfSelected(this)
        }
        findViewById<AppCompatImageButton>(R.id.back).click {
            onBackPressed()
        }

        viewModel.loadCities()
    }

    /**
     * Back is swallowed until a city is selected, so the user cannot leave without choosing.
     */
    override fun onBackPressed() {
        // Leaving is only allowed once a city has been selected
        if (viewModel.selectedCity.value == null) {
            return
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        // The adapter is detached before destruction; regionAdapter is cleared too.
        findViewById<RecyclerView>(R.id.recyclerView).clearOnScrollListeners()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = null
        regionAdapter = null
        super.onDestroy()
    }

    /**
     * Shows the given cities and highlights the current query in green inside each name.
     */
    inner class CityAdapter(cities: ArrayList<City>) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        val cities: List<City> = cities
        var query = ""
        val allCities =
            ArrayList<City>(cities.size).apply { addAll(cities) }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return CityViewHolder(CoroutineLauncher.inflate(parent, R.layout.item_region_name))
        }

        override fun getItemCount(): Int {
            return cities.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewHolder = holder as CityViewHolder
            val city: City = cities[position]
            viewHolder.nameView.text =
                DateUtils.highlight(city.name, query, ViewUtils.getColor(this@CitiesActivity, R.color.green))
            viewHolder.nameView.click {
                // The position is read at tap time because the list may have shifted since
                // binding. NO_POSITION means the row is being removed, and the tap is ignored.
                val adapterPosition = holder.adapterPosition
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    val selected = cities[adapterPosition]
                    viewModel.saveCity(selected)
                    // With a token, the city is also saved as a favorite and the screen stays
                    // open; without one, the screen closes right after saving.
                    if (AppPreferences.getToken() != null) {
                        viewModel.saveFavoriteCity(selected)
                    } else {
                        this@CitiesActivity.finish()
                    }
                }
            }
        }

        inner class CityViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val nameView = itemView.findViewById<TextView>(R.id.name)
        }
    }

    /**
     * Draws a divider under each visible row except the last, inset 24dp from each side of the
     * padded area.
     */
    class CityDividerDecoration(context: Context) : RecyclerView.ItemDecoration() {
        val divider = ContextCompat.getDrawable(context, R.drawable.line_divider_new)

        override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val left = parent.paddingLeft + CoroutineLauncher.dpToPx(24)
            val right = parent.width - parent.paddingRight - CoroutineLauncher.dpToPx(24)

            // Subtracting one leaves no divider below the last visible child.
            val childCount = parent.childCount - 1
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)

                val params = child.layoutParams as RecyclerView.LayoutParams

                val top: Int = child.bottom + params.bottomMargin
                // The divider drawable is required here; a null drawable throws at this point.
                val bottom: Int = top + divider!!.intrinsicHeight

                divider.setBounds(left, top, right, bottom)
                divider.draw(c)
            }
        }
    }
}
