package address

import android.app.Activity
import android.content.Intent
import com.ixridex.a4client.R
import com.ixridex.a4client.gson.GsonMarshaller
import com.ixridex.a4client.remote.models.error.NewAddressError
import com.ixridex.a4client.remote.models.response.Address
import com.ixridex.a4client.ui.addaddress.NewAddressActivity
import com.ixridex.a4client.utils.FeedbackUtil

/**
 * What the new-address screen does with the answer to posting the address: the saved address goes
 * back to the caller under "AdressKEY" (read by SelectAddressFragment), an error is shown.
 */
class AddressCallback(private val activity: NewAddressActivity) {

    fun onLoading(isLoading: Boolean) {
        activity.showFullProgress(isLoading)
    }

    fun onSuccess(address: Address) {
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("AdressKEY", GsonMarshaller.marshal(address)))
        activity.finish()
    }

    fun onError(error: NewAddressError?) {
        FeedbackUtil.snackbar(activity, error?.getError2() ?: activity.getString(R.string.error_connecting), isError = true)
    }
}
