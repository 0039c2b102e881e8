package xb

import com.ixridex.a4client.R
import com.ixridex.a4client.enums.OrderStatus
import com.ixridex.a4client.extensions.eqIc
import com.ixridex.a4client.remote.models.response.myOrders.MyOrder
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity
import com.ixridex.a4client.ui.history.orderDetails.fragments.AcharReceivedOrInProgressFragment
import com.ixridex.a4client.ui.history.orderDetails.fragments.DoneOrderDetailsFragment
import com.ixridex.a4client.ui.history.orderDetails.fragments.OrderDetailsFragment
import com.ixridex.a4client.ui.history.orderDetails.fragments.QuotesOrObsoleteAcharsFragment

/**
 * Shows the page that fits the loaded order's state: done, a pro received or at work, quotes or
 * pros who dropped out, or else the plain order details. The page stays when it already fits.
 */
class OrderHandler(private val activity: OrderDetailActivity) : (MyOrder?) -> Unit {
    override fun invoke(value: MyOrder?) {
        val order = value ?: return
        val page = when {
            order.isDone() -> DoneOrderDetailsFragment::class.java
            order.status.eqIc(OrderStatus.achar_received.toString()) ||
                    order.status.eqIc(OrderStatus.in_progress.toString()) -> AcharReceivedOrInProgressFragment::class.java
            order.quotes.isNotEmpty() || order.obsoleteAchars.isNotEmpty() || order.isCancelled() ->
                QuotesOrObsoleteAcharsFragment::class.java
            else -> OrderDetailsFragment::class.java
        }
        val current = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (current?.javaClass == page) return
        activity.showFragment(page.newInstance(), false)
    }
}
