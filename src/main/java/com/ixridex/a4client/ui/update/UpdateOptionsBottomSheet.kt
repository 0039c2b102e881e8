/*
 * Shows a bottom sheet with two choices about an update prompt, later or never, reports the chosen
 * one to a Callback found through CallbackUtil, then closes. setupDialog builds the content and
 * also hooks the sheet's drag behaviour, so swiping the sheet fully away dismisses the fragment as
 * well.
 */
package com.ixridex.a4client.ui.update

import android.app.Dialog
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixridex.a4client.R
import com.ixridex.a4client.utils.CallbackUtil

class UpdateOptionsBottomSheet : BottomSheetDialogFragment() {

    private val mBottomSheetBehaviorCallback: BottomSheetBehavior.BottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        // Only the hidden state matters here; dragging or settling anywhere else leaves the dialog
        // open.
        override fun onStateChanged(bottomSheet: View, newState: Int) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN) dismiss()
        }
    }

    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(context, R.layout.bottomsheet_choose, null)
        dialog.setContentView(contentView)

        // The callback is looked up on each click and may be null, in which case the sheet still
        // dismisses without reporting.
        contentView.findViewById<View>(R.id.later).setOnClickListener { callback()?.onLaterSHowUpdate(); dismiss() }
        contentView.findViewById<View>(R.id.never).setOnClickListener { callback()?.onNeverShowUpdate(); dismiss() }

        // The parent exists only after setContentView above, and the behaviour is read from its
        // CoordinatorLayout params; if it is not a BottomSheetBehavior, no drag callback is
        // attached.
        val layoutParams = (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior

        if (behavior != null && behavior is BottomSheetBehavior<*>) {
            behavior.setBottomSheetCallback(mBottomSheetBehaviorCallback)
        }
    }

    private fun callback(): Callback? {
        return CallbackUtil.getCallback(this, Callback::class.java)
    }

    companion object {
        fun newInstance(): UpdateOptionsBottomSheet {
            return UpdateOptionsBottomSheet()
        }

    }

    interface Callback {
        fun onLaterSHowUpdate()
        fun onNeverShowUpdate()
    }
}
