/*
 * Asks for the start and end time of an hourly order and then opens the bill. The order arrives as
 * JSON in the intent and is stored in the view model. On a first start the activity asks the view
 * model to navigate to the date-time step, and the two observers react to its navigation events.
 * The start picker's callback opens the end picker, and the end picker's callback requests the
 * bill.
 */
package com.ixridex.a4client.ui.history.finishTask.finishhourly

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.ixridex.a4client.extensions.hideKeyboard
import com.ixridex.a4client.extensions.toMillis
import com.ixridex.a4client.gson.GsonMarshaller
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.ui.viewmodels.TaskFinishHourlyViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import com.ixridex.a4f3client.R
import com.ixridex.a4client.ui.Event
import observer.TaskObserver
import observer.TaskStateObserver
import com.ixridex.a4client.ui.activities.BaseActivity
import json.JsonConfig
import android.os.Bundle

class FinishTaskHourlyActivity : BaseActivity(), DateTimePickerDialogFragment.Callback {

    /**
     * The view model is fetched on first use, after the activity exists. Koin keeps it for the
     * activity across configuration changes.
     */
    private val viewModel: TaskFinishHourlyViewModel by lazy {
        getViewModel(TaskFinishHourlyViewModel::class)
    }

    companion object {
        /**
         * The order is written with GsonMarshaller but read back with JsonConfig.gson, so both
         * must agree on the JSON format.
         */
        fun newIntent(context: Context, myOrder: MyOrder): Intent =
            Intent(context, FinishTaskHourlyActivity::class.java).putExtra("MyOrderKEY", GsonMarshaller.marshal(myOrder))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (intent.extras == null || !intent.extras!!.containsKey("MyOrderKEY")) {
            finish()
            return
        }

        setContentView(R.layout.activity_finish_task)

        // The order is parsed again on every creation, including after recreation.
        viewModel.myOrder.value = JsonConfig.gson.fromJson(
            intent.getStringExtra("MyOrderKEY"), MyOrder::class.java)

        // Only a first creation starts the flow, so a restored activity does not navigate again.
        if (savedInstanceState == null) {
            viewModel.navigateToDateTime(false)
        }

        viewModel.navigateToBill.observe(this, TaskObserver(7, this))
        viewModel.navigateToDateTime.observe(this, TaskStateObserver(6, this))
    }

    fun showFragment(fragment: Fragment, addToBackStack: Boolean) {
        // Committing after the state is saved throws an IllegalStateException. Instead, the
        // request is dropped silently.
        if (supportFragmentManager.isStateSaved) {
            return
        }

        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, fragment)
        if (addToBackStack) {
            transaction.addToBackStack(null)
        }
        transaction.commit()
    }

    /** The work's start time is asked first, from the order's start; its end time next. */
    fun askStartDateTime() {
        // The start time comes from an earlier pick, else from the order's start, else from now.
        // runCatching turns a failed parse of the order's start into null, which falls through to
        // now.
        val start = viewModel.startDateTimeMillis.value
            ?: runCatching { viewModel.myOrder.value?.startDateTime?.toMillis() }.getOrNull() ?: System.currentTimeMillis()
        DateTimePickerDialogFragment.newInstance(true, start).show(supportFragmentManager, "startDateTime")
    }

    override fun onStartDateTimeSelected(millis: Long) {
        viewModel.startDateTimeMillis.value = millis
        // The end time defaults to an earlier end pick or to now, never to the chosen start.
        // Nothing here checks that the end comes after the start.
        val end = viewModel.endDateTimeMillis.value ?: System.currentTimeMillis()
        DateTimePickerDialogFragment.newInstance(false, end).show(supportFragmentManager, "endDateTime")
    }

    override fun onEndDateTimeSelected(millis: Long) {
        viewModel.endDateTimeMillis.value = millis
        // Once both times are known the bill opens; it is the flow's first page on the back stack.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) !is BillFragment) viewModel.navigateToBill(false)
    }

    override fun finish() {
        // The keyboard is hidden before the window closes. If there is no window or decor view,
        // this step is skipped.
        window?.decorView?.hideKeyboard()
        super.finish()
    }

}
