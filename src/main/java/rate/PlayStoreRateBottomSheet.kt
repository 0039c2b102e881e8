/*
 * Inflates the Play Store rating layout and binds its yes and no views through the click
 * extension; unlike the Bazaar and Myket sheets it uses plain views rather than a custom rate
 * widget.
 */
package rate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixridex.a4client.extensions.click
import com.ixridex.a4f3client.R

/**
 * Asks the user to rate the app on Google Play; "yes" hands over to the host's [Listener].
 */
class PlayStoreRateBottomSheet : BottomSheetDialogFragment() {

    interface Listener {
        fun rateOnPlayStore()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottomsheet_rate_play_store, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // No only closes the sheet and never reaches the host.
        view.findViewById<View>(R.id.no).click { dismiss() }
        view.findViewById<View>(R.id.yes).click {
            (activity as? Listener)?.rateOnPlayStore()
            dismiss()
        }
    }
}
