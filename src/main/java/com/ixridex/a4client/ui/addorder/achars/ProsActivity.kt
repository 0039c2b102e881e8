/*
 * Lists professionals for one service, narrowed by a chosen city, an optional area in it, and
 * filter values. newIntent puts the service id under serviceIdKey, which onCreate requires. The
 * city, area and filter callbacks update the view model's city and area or the filters field and
 * then reload through loadPros with the city id, the area id or null, and the filters or an empty
 * map; each non-null emission of viewModel.pros replaces the list adapter. No list is loaded until
 * a city is set, so without one a city bottom sheet is offered instead. Filters survive recreation
 * through the saved instance state.
 */
package com.ixridex.a4client.ui.addorder.achars

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.ixridex.a4client.ui.activities.BaseActivity
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4f3client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.hide
import com.ixridex.a4client.extensions.show
import kotlinx.android.synthetic.main.activity_pros.*
import location.City
import model.AreaResponse
import org.koin.androidx.viewmodel.ext.android.viewModel
import pros.AreasFragment
import pros.CitiesFragment
import pros.CityBottomSheet
import pros.FiltersFragment
import pros.ProsAdapter
import pros.ProsScrollListener
import recycler.SpacingDecoration
import util.Toaster
import viewmodel.ProsViewModel

class ProsActivity : BaseActivity(), SanaProgressToolbar.Callback,
    CitiesFragment.Listener,
    CityBottomSheet.Listener,
    ProsAdapter.Listener {

    companion object {
        const val DEFAULT_INDEX = 0

        /**
         * The extra key must match the one onCreate reads with !!, or the activity throws on
         * start.
         */
        fun newIntent(context: Context, serviceId: String): Intent {
            val intent = Intent(context, ProsActivity::class.java)
            intent.putExtra("serviceIdKey", serviceId)
            return intent
        }
    }


    val viewModel by viewModel<ProsViewModel>()


    override fun onBack() {
        finish()
    }

    override fun onClose() {
        finish()
    }


    /**
     * A null area means all areas of the city; both branches assume a city is already set and
     * throw otherwise.
     */
    override fun onAreaSelected(area: AreaResponse.Area?) {
        if (area == null) {
            viewModel.area = null
            tv_area.setText(resources.getText(R.string.select_all_area))
            viewModel.loadPros(viewModel.serviceId, filters ?: HashMap(), viewModel.city!!.id, null)
        } else {
            viewModel.area = area
            tv_area.setText(area.name)
            viewModel.loadPros(viewModel.serviceId, filters ?: HashMap(), viewModel.city!!.id, viewModel.area!!.id)
        }
    }


    /**
     * Null until filters are applied or restored; loadPros always receives an empty map in place
     * of null.
     */
    var filters: HashMap<String, List<String>>? = null
    override fun onFiltersApplied(newFilters: HashMap<String, List<String>>) {
        // Clears the current list right away; the next results appear when viewModel.pros emits
        // again.
        recyclerView.adapter = null
        if (viewModel.city != null) {
            filters = newFilters
            if (viewModel.area == null) {
                viewModel.loadPros(viewModel.serviceId, filters ?: HashMap(), viewModel.city!!.id, null)
            } else {
                viewModel.loadPros(viewModel.serviceId, filters ?: HashMap(), viewModel.city!!.id, viewModel.area!!.id)
            }
        } else {
            // Without a city the new filters are not kept and the city bottom sheet is offered
            // instead.
            val fragmentManager = supportFragmentManager
            val bottomSheetDialogFragment = CityBottomSheet()
            when {
                // Showing a dialog after state is saved or once the manager is destroyed would
                // throw, so the sheet is skipped in those cases.
                fragmentManager.isStateSaved -> {
                } // do nothing
                fragmentManager.isDestroyed -> {
                } // do nothing
                else -> {
                    (fragmentManager.findFragmentByTag("bottom_sheet_fragment") as DialogFragment?)?.P0()
                    bottomSheetDialogFragment.show(fragmentManager, "bottom_sheet_fragment")
                }
            }
        }
    }


    override fun onCitySelected(city: City) {
        selectCity.hide()
        // The area is cleared only when the city id changes; picking the same city again keeps the
        // chosen area.
        if (viewModel.city?.id != city.id) {
            viewModel.area = null
            tv_area.setText(resources.getText(R.string.select_all_area))
        }
        viewModel.city = city
        tv_city.setText(city.name)
        // The city name is placed between two fixed text spans that use a different colour.
        val str = "<font color='#37474F'>لطفا متخصص خود را در </font><font color='#00BFA5'>${city.name}</font><font color='#37474F'> انتخاب کنید</font>"
        // Html.fromHtml with a mode flag exists from API 24; older versions use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            title_.setText(Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT), TextView.BufferType.SPANNABLE)
        else
            title_.setText(Html.fromHtml(str), TextView.BufferType.SPANNABLE)
        l1.m_2.a(area_box, l1.b_2())
        area_box.show()


        if (viewModel.area == null)
            viewModel.loadPros(viewModel.serviceId, filters ?: HashMap(), viewModel.city!!.id, null)
        else
            viewModel.loadPros(viewModel.serviceId, filters ?: HashMap(), viewModel.city!!.id, viewModel.area!!.id)
    }


    /**
     * Values are copied into ArrayList because putSerializable needs a Serializable value and an
     * arbitrary List is not guaranteed to be one.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        filters?.let { outState.putSerializable("filtersKey", HashMap(it.mapValues { e -> ArrayList(e.value) })) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pros)
        // Null on a fresh start; the cast expects the map written by onSaveInstanceState.
        filters = savedInstanceState?.getSerializable("filtersKey") as HashMap<String, List<String>>?
        viewModel.serviceId = intent.getStringExtra("serviceIdKey")!!

        toolbar.setCallback(object : SanaProgressToolbar.Callback {
            override fun onBack() {
                finish()
            }

            override fun onClose() {
                finish()
            }
        })
        btnFilter.click {
            val filtersFragment = FiltersFragment.newInstance(this)
            filtersFragment.show(supportFragmentManager, FiltersFragment::class.java.canonicalName)
        }


        // tv_city, img and city_box all open the same city picker.
        tv_city.click {
            val citiesFragment = CitiesFragment.newInstance(this)
            citiesFragment.show(supportFragmentManager, CitiesFragment::class.java.canonicalName)
        }


        img.click {
            val citiesFragment = CitiesFragment.newInstance(this)
            citiesFragment.show(supportFragmentManager, CitiesFragment::class.java.canonicalName)
        }

        city_box.click {
            val citiesFragment = CitiesFragment.newInstance(this)
            citiesFragment.show(supportFragmentManager, CitiesFragment::class.java.canonicalName)
        }


        // tv_area, area_img and area_box open the area picker for the current city;
        // viewModel.city!! throws if none is set, and area_box is made visible only once a city is
        // set.
        tv_area.click {
            AreasFragment.newInstance(this, viewModel.city!!.id).run {
                show(supportFragmentManager, this::class.java.canonicalName)
            }
        }


        area_img.click {
            AreasFragment.newInstance(this, viewModel.city!!.id).run {
                show(supportFragmentManager, this::class.java.canonicalName)
            }
        }


        area_box.click {
            AreasFragment.newInstance(this, viewModel.city!!.id).run {
                show(supportFragmentManager, this::class.java.canonicalName)
            }
        }

        recyclerView.f(SpacingDecoration(this))
        recyclerView.g(ProsScrollListener(this))

        // Each non-null list gets a fresh ProsAdapter with this activity as its listener.
        viewModel.pros.observe(this, Observer { items ->
            if (items != null) {
                recyclerView.adapter = ProsAdapter(items, this)
            }
        })


        viewModel.message.observe(this, Observer { message ->
            if (message != null) {
                Toaster.show(this, message)
            }
        })


        // The view model can outlive a configuration change, so a city already chosen reloads the
        // list and restores the header without asking again.
        if (viewModel.city != null) {
            if (viewModel.area == null)
                viewModel.loadPros(viewModel.serviceId, filters ?: HashMap(), viewModel.city!!.id, null)
            else
                viewModel.loadPros(viewModel.serviceId, filters ?: HashMap(), viewModel.city!!.id, viewModel.area!!.id)


            tv_city.setText(viewModel.city!!.name)
            val selectedCity = viewModel.city
            val str = "<font color='#37474F'>لطفا متخصص خود را در </font><font color='#00BFA5'>${selectedCity!!.name}</font><font color='#37474F'> انتخاب کنید</font>"
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                title_.setText(Html.fromHtml(str, Html.FROM_HTML_MODE_COMPACT), TextView.BufferType.SPANNABLE)
            else
                title_.setText(Html.fromHtml(str), TextView.BufferType.SPANNABLE)
            selectCity.hide()
            l1.m_2.a(area_box, l1.b_2())
            area_box.show()
        } else {
            // No city yet: offer the city bottom sheet, skipped while the fragment manager can no
            // longer show dialogs.
            val fragmentManager = supportFragmentManager
            val bottomSheetDialogFragment = CityBottomSheet()
            when {
                fragmentManager.isStateSaved -> {
                } // do nothing
                fragmentManager.isDestroyed -> {
                } // do nothing
                else -> {
                    (fragmentManager.findFragmentByTag("bottom_sheet_fragment") as DialogFragment?)?.P0()
                    bottomSheetDialogFragment.show(fragmentManager, "bottom_sheet_fragment")
                }
            }
        }
    }
}
