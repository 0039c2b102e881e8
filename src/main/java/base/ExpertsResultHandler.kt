package base

import com.ixridex.a4client.adapters.ProsAdapter
import com.ixridex.a4client.extensions.hide
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.remote.newbackend.models.ProList
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.activities.ExpertsActivity
import kotlinx.android.synthetic.main.activity_experts.*

/**
 * Shows each state of the experts request on ExpertsActivity: the progress while loading, the
 * pros list (or the empty view when there is none), and the no-response view on an error.
 */
class ExpertsResultHandler(private val activity: ExpertsActivity) : (Resource<ProList, ServerError>?) -> Unit {
    override fun invoke(result: Resource<ProList, ServerError>?) {
        result ?: return
        with(activity) {
            progressView.showGone(result.status == Status.LOADING)
            noResponse.showGone(result.status == Status.ERROR)
            if (result.status == Status.LOADING) return
            isLoading = false
            val list = result.data ?: return
            recyclerView.adapter = ProsAdapter(list) {}
            if (list.achars.isEmpty()) emptyProList.show() else emptyProList.hide()
        }
    }
}
