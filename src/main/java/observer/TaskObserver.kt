package observer

import androidx.lifecycle.Observer
import com.ixridex.a4client.ui.Event
import com.ixridex.a4client.ui.history.finishTask.finishhourly.BillFragment
import com.ixridex.a4client.ui.history.finishTask.finishhourly.FinishTaskHourlyActivity

/**
 * Opens the page a navigation event of the hourly finish flow asks for: [BILL] the bill, [TIMES]
 * the start and end time pickers. The event's Boolean says whether the page goes on the back stack.
 */
class TaskObserver(private val page: Int, private val activity: FinishTaskHourlyActivity) : Observer<Event<Boolean>?> {
    override fun onChanged(value: Event<Boolean>?) {
        val addToBackStack = value?.getContentIfNotHandled() ?: return
        when (page) {
            BILL -> activity.showFragment(BillFragment(), addToBackStack)
            TIMES -> activity.askStartDateTime()
        }
    }

    companion object {
        const val TIMES = 6
        const val BILL = 7
    }
}
