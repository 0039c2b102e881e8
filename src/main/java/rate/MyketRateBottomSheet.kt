/*
 * Inflates the Myket rating layout and hooks RateOnMyketView's back press to a plain dismissal and
 * its broadcast click to rateOnMyket on the host followed by a dismissal.
 */
package rate

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixridex.a4client.ui.common.widget.RateOnMyketView
import com.ixridex.a4f3client.R

/**
 * Asks the user to rate the app on Myket; "yes" hands over to the host's [Listener].
 */
class MyketRateBottomSheet : BottomSheetDialogFragment() {

    /**
     * Must be implemented by the activity itself, not a parent fragment, since only activity is
     * cast.
     */
    interface Listener {
        fun rateOnMyket()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bottomsheet_rate_myket, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rateView = view.findViewById<RateOnMyketView>(R.id.rateView)
        rateView.onBackPressedListener = object : RateOnMyketView.OnBackPressedListener {
            override fun onBackPressed() = dismiss()
        }
        rateView.broadcastClickListener = object : RateOnMyketView.BroadcastClickListener {
            override fun onBroadcastClick() {
                (activity as? Listener)?.rateOnMyket()
                // Dismisses whether or not the host handled the call, so the sheet never stays
                // open after the choice.
                dismiss()
            }
        }
    }
}
