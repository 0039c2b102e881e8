/*
 * Shows the experts listed for one service in the current city. It reads the service id, title and
 * utm from the intent extras that IntentFactory writes under the same keys. loadExperts builds a
 * listing URL from the service id and the view model's city id, then asks ExpertsViewModel to
 * fetch it. Results come back through the experts LiveData and go to ExpertsResultHandler. The
 * toolbar shows the title passed in, and both retry views call loadExperts again.
 */
package com.ixridex.a4client.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import com.ixridex.a4client.ui.activities.BaseActivity
import base.ExpertsResultHandler
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar2 as SanaProgressToolbar
import com.ixridex.a4f3client.R
import com.ixridex.a4client.extensions.hide
import extensions.setOnClick
import kotlinx.android.synthetic.main.activity_experts.*
import util.obtainViewModel
import viewmodel.ExpertsViewModel

class ExpertsActivity : BaseActivity() {

    /**
     * Base path that loadExperts extends, e.g. service id "abc" and city id 5 give
     * "/v2/listings/achar-list/abc?city_id=5".
     */
    private val acharListPath = "/v2/listings/achar-list"

    private val viewModel: ExpertsViewModel by lazy { obtainViewModel(this, ExpertsViewModel::class) }
    /**
     * Guard read at the start of loadExperts; it becomes true once a fetch has been requested.
     */
    var isLoading                                       : Boolean   = false
    private lateinit var launcher                       : ActivityResultLauncher<Intent>
    private var serviceId                               : String?   = null
    private var title                                   : String    = ""
    private var utm                                       : String    = ""

    companion object {
        const val DEFAULT_CODE: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_experts)

        // A missing service id calls finish(); the key must match the one
        // IntentFactory.createIntent writes.
        intent.getStringExtra("serviceIdKey")?.let {
            serviceId   = it
        } ?: finish()

        intent.getStringExtra("titleKey")?.let {
            title   = it
        }

        intent.getStringExtra("utmKey")?.let {
            utm   = it
        }

        // The observer is bound to this activity's lifecycle, so ExpertsResultHandler only gets
        // results while the activity is active.
        viewModel.experts.observe(this, Observer(ExpertsResultHandler(this)))

        // Both retry views rerun the same load, which clears the list and hides the empty view
        // first.
        noResponse.setOnClick { loadExperts() }

        deleteAllFilters.setOnClick { loadExperts() }

        toolbar.apply {
            setBackButtonVisible(true)
            setCloseButtonVisible(false)
            animateLineAlpha(true)
            setMovingTitle(title)
            setCallback(object : SanaProgressToolbar.ToolbarCallback{
                override fun onBackClicked() {
                    finish()
                }

                override fun onCloseClicked() {
                }
            })
        }


        // registerForActivityResult must be called before the activity reaches STARTED, which is
        // why it happens here in onCreate.
        launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){ result ->
            when(result.resultCode) {
                DEFAULT_CODE, Activity.RESULT_OK -> {

                }
            }
        }

        loadExperts()

        emptyProList.hide()
        tv.text = getString(R.string.empty_pro_list)
        deleteAllFilters.text = getString(R.string.retry)
    }

    fun loadExperts() {
        // A call made while isLoading is true does nothing, so repeated taps do not start
        // overlapping fetches.
        if (isLoading) return
        recyclerView.adapter = null
        emptyProList.hide()
        isLoading = false
        // The !! throws if the view model holds no city yet, so a city must be set before this
        // screen loads.
        val url = "$acharListPath/${serviceId}?city_id=${viewModel.city.value!!.id}"
        viewModel.fetchExperts(url)
        isLoading = true
    }

    override fun onDestroy() {
        // Stopping the scroll and detaching the adapter before super.onDestroy lets the
        // RecyclerView release its adapter and item views.
        recyclerView.stopScroll()
        recyclerView.adapter = null
        super.onDestroy()
    }

    object IntentFactory {

        /**
         * utm may be null; onCreate then leaves its utm field at "" because the extra reads back
         * as null.
         */
        fun createIntent(context: Context, uuid: String, title: String, utm: String?) = Intent(context, ExpertsActivity::class.java).apply {

            putExtra("serviceIdKey", uuid)
            putExtra("titleKey", title)
            putExtra("utmKey", utm)
        }
    }

}
