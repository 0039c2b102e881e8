/*
 * Builds the sheet's layout in code rather than from XML: a vertical LinearLayout of three
 * TextViews and one Button per gateway name parsed from the arguments' JSON. Clicking a gateway
 * calls the host activity's onGatewaySelected when it implements GatewayListener, then dismisses.
 */
package wb

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixridex.a4client.gson.GsonUnmarshaller
import ta.GatewayRequest

/**
 * Shows the amount to pay (arguments "title", "text", "price") and one button for each gateway of
 * "gateways" (a GatewayRequest as JSON). The chosen gateway goes to the host.
 */
class GatewayBottomSheet : BottomSheetDialogFragment() {

    interface GatewayListener {
        fun onGatewaySelected(charge: Int?, gateway: String?)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Missing arguments become an empty bundle, so every getString returns null and the texts
        // stay empty.
        val args = arguments ?: Bundle()
        val request = GsonUnmarshaller.unmarshal(GatewayRequest::class.java, args.getString("gateways"))
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = args.getString("title") })
            addView(TextView(context).apply { text = args.getString("text") })
            addView(TextView(context).apply { text = args.getString("price") })
            // A null parse result or null gateways list adds no buttons, leaving only the three
            // texts.
            request?.gateways?.forEach { gateway ->
                addView(Button(context).apply {
                    text = gateway
                    setOnClickListener {
                        (activity as? GatewayListener)?.onGatewaySelected(null, gateway)
                        dismissAllowingStateLoss()
                    }
                })
            }
        }
    }
}
