package xb

import android.view.View
import com.ixridex.a4client.extensions.gone
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity

/** The retry view loads the order again. */
class RetryClick(private val activity: OrderDetailActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        v.gone()
        activity.reloadActivity()
    }
}
