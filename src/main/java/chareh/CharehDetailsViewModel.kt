/*
 * Fetches the board through CharehLoader and publishes each success to responses. Errors and
 * failures are dropped, so observers keep the last board. The loader's loading callback drives
 * isLoading, which turns away new requests while one is running.
 */
package chareh

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.methods.get.CharehLoader
import com.ixridex.a4client.remote.models.error.CharehError
import com.ixridex.a4client.remote.models.response.Chareh

/** Loads the club's points board again for the details list; [responses] holds each board received. */
class CharehDetailsViewModel : ViewModel() {
    val responses = MutableLiveData<Chareh>()
    var isLoading = false
        private set

    fun load(context: Context?) {
        // Repeated calls while a request is pending, such as from scroll events, start nothing.
        if (isLoading) return
        CharehLoader.load(context, object : OnServerResponseListener<Chareh, CharehError> {
            override fun onSuccess(response: Chareh) {
                responses.value = response
            }

            override fun onError(error: CharehError) {
            }

            override fun onFailure(error: Throwable) {
            }

            override fun loading(isLoading: Boolean) {
                this@CharehDetailsViewModel.isLoading = isLoading
            }
        })
    }
}
