package com.ixridex.a4client.ui.history.finishTask.finishnonehourly

import android.os.Bundle
import androidx.fragment.app.Fragment
import base.BaseActivity
import com.ixridex.a4f3client.R
import event.Event
import extensions.hideKeyboard
import json.JsonConfig
import model.OrderData
import org.koin.androidx.viewmodel.ext.android.getViewModel
import viewmodel.FinishTaskViewModel

/**
 * Shows the flow for finishing an order. The order arrives as JSON in the "MyOrderKEY" extra and
 * is shared through FinishTaskViewModel.
 */
class FinishTaskNoneHourlyActivity : BaseActivity() {

    private val viewModel  by lazy { getViewModel<FinishTaskViewModel>() }

    override fun finish() {
        // Hides the soft keyboard from the window before the activity closes, so it doesn't stay
        // up over the screen underneath.
        window?.decorView?.hideKeyboard()
        super.finish()
    }

    /**
     * Called when the activity is first created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without the order extra there is nothing to show. The activity closes without setting a
        // layout or observing anything.
        if (intent.extras != null && intent.extras!!.containsKey("MyOrderKEY")) {
            setContentView(R.layout.activity_finish_task)
            viewModel.order.value = JsonConfig.gson.fromJson(intent.getStringExtra("MyOrderKEY"), OrderData::class.java)
            // Posted only on first creation. The false flag puts UpdateLocation in as the root
            // screen, off the back stack. After recreation the fragment manager already holds it.
            if (savedInstanceState == null) {
                viewModel.showUpdateDialog.value = Event(false)
            }
            observeData()
        } else
            finish()
    }

    private fun observeData() {
        viewModel.navigator.observe(this, {
            val content = it.getContentIfNotHandled()
            if (content is Fragment)
                showFragment(content, true)
        })

        viewModel.showUpdateDialog.observe(this, {
            val content = it.getContentIfNotHandled()
            // The Boolean is the back-stack flag for UpdateLocation, not whether to show it.
            if (content is Boolean)
                showFragment(UpdateLocation.newInstance(), content)
        })
    }

    fun showFragment(fragment: Fragment, showInStack: Boolean) {
        // Committing after state is saved throws, so the transaction is dropped instead.
        if (supportFragmentManager.isStateSaved) return
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragment_container, fragment)
            if (showInStack)
                addToBackStack(null)
        }.commit()
    }
}
