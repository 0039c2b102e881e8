package xb

import com.ixridex.a4client.ui.Event
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity

/** A service chosen among the other services is paid up front: the gateway sheet opens. */
class ServiceHandler(private val activity: OrderDetailActivity) : (Event<String>?) -> Unit {
    override fun invoke(value: Event<String>?) {
        value?.getContentIfNotHandled() ?: return
        activity.createOrder()
    }
}
