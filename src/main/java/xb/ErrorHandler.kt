/*
 * A function object that OrderDetailActivity can pass as an observer of its order resource; it
 * only toggles the noResponse view.
 */
package xb

import android.view.View
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity

/** A failed load shows the retry view; any other state hides it. */
class ErrorHandler(private val activity: OrderDetailActivity) : (Resource<MyOrder, ServerError>?) -> Unit {
    override fun invoke(value: Resource<MyOrder, ServerError>?) {
        // A null resource counts as no error and hides the view; if the layout has no noResponse
        // view the call does nothing.
        activity.findViewById<View>(R.id.noResponse)?.showGone(value?.status == Status.ERROR)
    }
}
