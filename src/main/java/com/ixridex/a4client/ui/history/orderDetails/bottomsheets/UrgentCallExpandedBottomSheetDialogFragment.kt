/*
 * Shows an urgent-call sheet for an order, with a background that pulses between white and red
 * while it is visible. The order id travels from newInstance through the arguments bundle into
 * uuid, which onViewCreated reads before it wires the buttons. Confirming sends an SOS request
 * through SanaServer with that id, shows a dim progress view while the request loads, and closes
 * the sheet on success. Cancelling just closes it. The pulse animator is kept in a field so
 * onDestroyView can stop it.
 */
package com.ixridex.a4client.ui.history.orderDetails.bottomsheets

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.newbackend.SanaServer
import com.ixridex.a4client.remote.newbackend.ServerResponseListener
import com.ixridex.a4client.remote.newbackend.models.ServerError
import com.ixridex.a4client.ui.BaseExpandedBottomSheet
import kotlinx.android.synthetic.main.dialog_urgent_call.*
import java.util.HashMap

class UrgentCallExpandedBottomSheetDialogFragment : BaseExpandedBottomSheet() {
    var uuid: String? = null
    private var pulseAnim: ObjectAnimator? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return inflater.inflate(
            R.layout.dialog_urgent_call,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        extras()
        animate()
        listeners()
    }

    private fun extras() {
        // This is null when the fragment was created with a null id or without arguments, and the
        // request is then sent without a contract entry.
        uuid = arguments?.getString("orderuuidKEY")
    }

    private fun listeners() {
        btnOk.click {
            val map = HashMap<String, String>()
            // The contract key is added only when an id exists, so a null uuid sends an empty map.
            uuid?.also {
                map["contract"] = it
            }
            SanaServer.sos(context, map, object : ServerResponseListener<Any?, ServerError>() {
                override fun onSuccess(response: Any?) {
                    super.onSuccess(response)
                    toast("از اطلاع رسانی شما متشکریم.\nکارشناسان ما در اسرع وقت با شما تماس خواهند گرفت.")
                    dismiss()
                }

                // Server-side errors show nothing to the user beyond whatever the base listener
                // does.
                override fun onError(error: ServerError) {
                    super.onError(error)
                }

                override fun onFailure(error: Throwable) {
                    super.onFailure(error)
                    toast(getString(R.string.error_connecting_net))
                }

                override fun loading(isLoading: Boolean) {
                    super.loading(isLoading)
                    // The ?. skips the update when the synthetic lookup returns null.
                    progressViewDimBack?.showGone(isLoading)
                }
            })
        }
        btnCancel.click {
            dismiss()
        }
    }

    // Pulses the background between white and red indefinitely
    private fun animate() {
        val colorAnim = ObjectAnimator.ofInt(root, "backgroundColor", Color.WHITE, Color.RED, Color.WHITE)
        colorAnim.duration = 2000
        // Without ArgbEvaluator, the ints would be interpolated as plain numbers and give
        // unrelated colors between white and red.
        colorAnim.setEvaluator(ArgbEvaluator())
        colorAnim.repeatMode = ValueAnimator.REVERSE
        colorAnim.repeatCount = ValueAnimator.INFINITE
        colorAnim.start()
        pulseAnim = colorAnim
    }

    override fun onDestroyView() {
        // Cancelling here stops the infinite animator from updating root after the view is torn
        // down.
        pulseAnim?.cancel()
        pulseAnim = null
        super.onDestroyView()
    }

    companion object {
        fun newInstance(orderUUID: String? = null): UrgentCallExpandedBottomSheetDialogFragment {
            val args = Bundle()
            // This key must match the one read in extras.
            args.putString("orderuuidKEY", orderUUID)
            val fragment = UrgentCallExpandedBottomSheetDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
