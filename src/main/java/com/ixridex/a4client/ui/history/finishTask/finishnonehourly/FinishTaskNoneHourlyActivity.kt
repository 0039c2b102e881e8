/*
 * Hosts the steps of finishing a non-hourly order in one fragment container. The order arrives as
 * a JSON extra and is parsed into the shared view model's myOrder. The view model's
 * navigateToInputs and navigateToBill events are turned into fragment swaps by showFragment. The
 * Boolean carried by each event decides whether that swap is added to the back stack.
 */
package com.ixridex.a4client.ui.history.finishTask.finishnonehourly

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ixridex.a4client.ui.activities.BaseActivity
import com.ixridex.a4f3client.R
import com.ixridex.a4client.ui.Event
import com.ixridex.a4client.extensions.hideKeyboard
import json.JsonConfig
import android.content.Context
import android.content.Intent
import com.ixridex.a4client.gson.GsonMarshaller
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.ixridex.a4client.ui.viewmodels.TaskFinishNoneHourlyViewModel

class FinishTaskNoneHourlyActivity : BaseActivity() {

    private val viewModel  by lazy { getViewModel<TaskFinishNoneHourlyViewModel>() }

    companion object {
        /**
         * Marshals the order to JSON under the same "MyOrderKEY" key that onCreate reads back; if
         * the two keys differ, onCreate finds no extra and finishes at once.
         */
        fun newIntent(context: Context, myOrder: MyOrder): Intent =
            Intent(context, FinishTaskNoneHourlyActivity::class.java).putExtra("MyOrderKEY", GsonMarshaller.marshal(myOrder))
    }

    override fun finish() {
        // The null-safe calls let this run even when no window or decor view is available, and the
        // keyboard is hidden before the activity closes.
        window?.decorView?.hideKeyboard()
        super.finish()
    }

    /**
     * Called when the activity is first created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.extras != null && intent.extras!!.containsKey("MyOrderKEY")) {
            setContentView(R.layout.activity_finish_task)
            viewModel.myOrder.value = JsonConfig.gson.fromJson(intent.getStringExtra("MyOrderKEY"), MyOrder::class.java)
            // Runs only on a fresh start, because after recreation the fragment manager restores
            // the current fragment itself; false keeps this first screen off the back stack.
            if (savedInstanceState == null) {
                viewModel.navigateToInputs(false)
            }
            observeData()
        } else
            finish()
    }

    private fun observeData() {
        viewModel.navigateToBill.observe(this, {
            val content = it.getContentIfNotHandled()
            // Only Boolean content triggers a swap; any other value, including a null return, is
            // ignored.
            if (content is Boolean)
                showFragment(BillFragmentNonHourly(), content)
        })

        viewModel.navigateToInputs.observe(this, {
            val content = it.getContentIfNotHandled()
            if (content is Boolean)
                showFragment(UpdateLocation.newInstance(), content)
        })
    }

    fun showFragment(fragment: Fragment, showInStack: Boolean) {
        // Once state is saved, commit() would throw IllegalStateException, so the navigation is
        // dropped instead of committed.
        if (supportFragmentManager.isStateSaved) return
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragment_container, fragment)
            if (showInStack)
                addToBackStack(null)
        }.commit()
    }
}
