/*
 * Handles each single-use payment event in one pass. It first sets the full-screen progress from
 * the resource status. Once the charge resolves, it either opens the returned payment URL in a
 * viewing activity or shows the error as a toast.
 */
package xb

import android.content.Intent
import android.net.Uri
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.models.response.ChargeCreditMellatResponse
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.Event
import com.ixridex.a4client.ui.history.orderDetails.OrderDetailActivity

/** Opens the Mellat gateway's payment page, or tells why it can't. */
class PaymentHandler(private val activity: OrderDetailActivity) :
    (Event<Resource<ChargeCreditMellatResponse, ServerError>>?) -> Unit {
    override fun invoke(value: Event<Resource<ChargeCreditMellatResponse, ServerError>>?) {
        // A null event, or one whose content getContentIfNotHandled withholds, ends the call here
        // with no change.
        val resource = value?.getContentIfNotHandled() ?: return
        activity.showFullProgress(resource.status == Status.LOADING)
        when (resource.status) {
            // A success whose data or payment_url is null opens nothing.
            Status.SUCCESS -> resource.data?.payment_url?.let {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it)))
            }
            // Uses the generic connection message when the error is null or has no detail.
            Status.ERROR -> activity.toast(resource.error?.detail ?: activity.getString(R.string.error_connecting))
            else -> {
            }
        }
    }
}
