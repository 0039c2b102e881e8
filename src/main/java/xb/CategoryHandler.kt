package xb

import com.ixridex.a4client.ui.Event
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity

/** A category chosen among the other services is paid up front: the gateway sheet opens. */
class CategoryHandler(private val activity: OrderDetailActivity) : (Event<String>?) -> Unit {
    override fun invoke(value: Event<String>?) {
        value?.getContentIfNotHandled() ?: return
        activity.createOrder()
    }
}
