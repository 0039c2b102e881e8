/*
 * Reads two whole-number amounts from text fields, after toEnglish converts their digits. They go
 * into the dastmozd and deductible LiveData of the activity-shared TaskFinishNoneHourlyViewModel,
 * which is then asked to open the bill. Values already in the view model are written back into the
 * fields, so returning to this page shows them.
 */
package com.ixridex.a4client.ui.history.finishTask.finishnonehourly

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelStoreOwner
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.toEnglish
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.ui.viewmodels.TaskFinishNoneHourlyViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * First page of finishing a task that is not paid by the hour: the agreed wage and the cost of
 * materials (deductible). Both go to the shared view model, then the bill opens.
 */
class UpdateLocation : BaseFragment<FinishTaskNoneHourlyActivity>(R.layout.fragment_finish_task_inputs) {

    private val viewModel by sharedViewModel<TaskFinishNoneHourlyViewModel>(from = { activity as ViewModelStoreOwner })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val wage = view.findViewById<EditText>(R.id.inputWage)
        val deductible = view.findViewById<EditText>(R.id.inputDeductible)
        viewModel.dastmozd.value?.let { wage?.setText(it.toString()) }
        viewModel.deductible.value?.let { deductible?.setText(it.toString()) }
        view.findViewById<View>(R.id.continueBtn).click {
            // The wage must parse as an Int; empty text, non-digits or a number beyond Int range
            // all show the field error and stop here.
            val wageValue = wage?.text?.toString()?.toEnglish()?.toIntOrNull()
            if (wageValue == null) {
                wage?.error = getString(R.string.history_enter_wage)
                return@click
            }
            viewModel.dastmozd.value = wageValue
            // The deductible is optional: anything that does not parse, empty included, is stored
            // as 0.
            viewModel.deductible.value = deductible?.text?.toString()?.toEnglish()?.toIntOrNull() ?: 0
            viewModel.navigateToBill(true)
        }
    }

    companion object {
        fun newInstance() = UpdateLocation()
    }
}
