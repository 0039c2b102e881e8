/*
 * Unwraps each event's resource and tells the callback whether it is loading. It then sends a
 * success to onSuccess and an error to onError; any other status only updates the progress.
 */
package address

import androidx.lifecycle.Observer
import com.ixridex.a4client.remote.models.error.NewAddressError
import com.ixridex.a4client.remote.models.response.Address
import com.ixridex.a4client.remote.newbackend.newmethod.Resource
import com.ixridex.a4client.remote.newbackend.newmethod.Status
import com.ixridex.a4client.ui.Event

/**
 * Hands each answer to posting a new address to the callback once.
 */
class CallbackObserver(private val callback: AddressCallback) :
    Observer<Event<Resource<Address, NewAddressError>>?> {

    override fun onChanged(value: Event<Resource<Address, NewAddressError>>?) {
        val resource = value?.getContentIfNotHandled() ?: return
        // This runs before the result is handled, so a success or an error first hides the
        // progress with false.
        callback.onLoading(resource.status == Status.LOADING)
        when (resource.status) {
            Status.SUCCESS -> callback.onSuccess(resource.data!!)
            Status.ERROR -> callback.onError(resource.error)
            else -> {
            }
        }
    }
}
