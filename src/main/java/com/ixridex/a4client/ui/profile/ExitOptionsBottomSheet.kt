/*
 * Asks the user to confirm exiting, in a bottom sheet built in setupDialog. Cancel only closes the
 * sheet, while exit first calls Callback.onExit. The sheet's BottomSheetBehavior gets a callback
 * so that dragging the sheet to hidden also dismisses the fragment.
 */
package com.ixridex.a4client.ui.profile

import android.app.Dialog
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixridex.a4client.R
import com.ixridex.a4client.utils.CallbackUtil

class ExitOptionsBottomSheet: BottomSheetDialogFragment() {
    companion object {
        fun newInstance(): ExitOptionsBottomSheet {
            return ExitOptionsBottomSheet()
        }
    }
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        val contentView = View.inflate(context, R.layout.bottomsheet_exit, null)
        dialog.setContentView(contentView)
        contentView.findViewById<View>(R.id.cancel).setOnClickListener {
            dismiss()
        }
        contentView.findViewById<View>(R.id.exit).setOnClickListener {
            callback()?.onExit()
            dismiss()
        }
        // The content view's parent is the sheet container inside a CoordinatorLayout, and its
        // layout params carry the behavior. The type check skips the hookup when there is no
        // BottomSheetBehavior.
        val params = (contentView.parent as View).layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior

        if (behavior is BottomSheetBehavior<*>) {
            behavior
                    .setBottomSheetCallback(mBottomSheetBehaviorCallback)
        }
    }

    /**
     * This property initializer runs when the fragment is constructed, before setupDialog, so it
     * already exists when it is passed to the behavior.
     */
    private val mBottomSheetBehaviorCallback = object : BottomSheetBehavior.BottomSheetCallback() {

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            // Dismissing here removes the fragment once the sheet is swiped fully hidden. Only
            // this state is handled; sliding is ignored.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss()
            }
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {}
    }

    protected fun callback(): Callback? {
        return CallbackUtil.getCallback(this, Callback::class.java)
    }

    interface Callback {
        fun onExit()
    }
}
