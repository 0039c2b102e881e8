/*
 * Inflates the Bazaar rating layout and wires the two callbacks of its RateOnBazaarView: a back
 * press only closes the sheet, while the broadcast click calls rateOnBazaar on the host and then
 * closes it.
 */
package rate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixridex.a4client.ui.common.widget.RateOnBazaarView
import com.ixridex.a4f3client.R

/**
 * Asks the user to rate the app on Cafe Bazaar; "yes" hands over to the host's [Listener].
 */
class BazaarRateBottomSheet : BottomSheetDialogFragment() {

    /**
     * The hosting activity implements this; the sheet keeps no reference and casts activity at
     * click time, so a host without it just gets the dismissal.
     */
    interface Listener {
        fun rateOnBazaar()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottomsheet_rate_bazaar, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rateView = view.findViewById<RateOnBazaarView>(R.id.rateView)
        rateView.onBackPressedListener = object : RateOnBazaarView.OnBackPressedListener {
            override fun onBackPressed() = dismiss()
        }
        rateView.broadcastClickListener = object : RateOnBazaarView.BroadcastClickListener {
            override fun onBroadcastClick() {
                (activity as? Listener)?.rateOnBazaar()
                dismiss()
            }
        }
    }
}
