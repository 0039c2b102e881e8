/*
 * Ties each order-load resource to the activity's full-screen progress, so the progress is shown
 * while the status is loading and hidden for any other status.
 */
package xb

import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity

/** Shows the full-screen progress while the order loads. */
class LoadingHandler(private val activity: OrderDetailActivity) : (Resource<MyOrder, ServerError>?) -> Unit {
    override fun invoke(value: Resource<MyOrder, ServerError>?) {
        // A null resource is not equal to LOADING, so a null also hides the progress.
        activity.showFullProgress(value?.status == Status.LOADING)
    }
}
