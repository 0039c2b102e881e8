package com.ixridex.a4client.ui.history.finishTask.finishhourly

import androidx.fragment.app.Fragment
import com.bumptech.glide.manager.g_2
import com.ixridex.a4f3client.R
import viewmodel.FinishTaskHourlyViewModel
import order.OrderModel
import viewmodelutils.ViewUtils
import event.Event
import observer.TaskObserver
import observer.TaskStateObserver
import base.BaseActivity
import json.JsonConfig
import android.os.Bundle

class FinishTaskHourlyActivity : BaseActivity() {

    private val viewModel: FinishTaskHourlyViewModel by lazy {
        ViewUtils.getViewModel(this, FinishTaskHourlyViewModel::class)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without the serialized order under "MyOrderKEY", the activity closes before it inflates
        // any layout.
        if (intent.extras == null || !intent.extras!!.containsKey("MyOrderKEY")) {
            finish()
            return
        }

        setContentView(R.layout.activity_finish_task)

        // The order is parsed again on every creation, replacing the view model's previous value.
        viewModel.order.value = JsonConfig.gson.fromJson(
            intent.getStringExtra("MyOrderKEY"), OrderModel::class.java)

        // Only a first launch fires initEvent. After recreation the retained view model keeps the
        // earlier event.
        if (savedInstanceState == null) {
            viewModel.initEvent.value = Event(false)
        }

        viewModel.state.observe(this, TaskObserver(7, this))
        viewModel.initEvent.observe(this, TaskStateObserver(6, this))
    }

    fun showFragment(fragment: Fragment, addToBackStack: Boolean) {
        // A commit after state is saved would throw IllegalStateException, so the fragment is
        // dropped instead.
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

    override fun finish() {
        window?.decorView?.let { g_2.q(it) }
        super.finish()
    }

}
