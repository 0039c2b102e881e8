/*
 * Shows one bottom sheet at a time under a fixed fragment tag, and show dismisses whatever holds
 * that tag before adding the new one. Both show and dismiss do nothing once the manager has saved
 * its state or is destroyed, because fragment transactions committed then throw
 * IllegalStateException.
 */
package com.ixridex.a4client.ui

import android.app.Dialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class BottomSheetPresenter {
    private var currentDialog: Dialog? = null

    fun show(manager: FragmentManager, dialog: DialogFragment) {
        if (!manager.isStateSaved && !manager.isDestroyed) {
            dismiss(manager)
            dialog.show(manager, BOTTOM_SHEET_FRAGMENT_TAG)
        }
    }

    fun dismiss(manager: FragmentManager) {
        if (!manager.isStateSaved && !manager.isDestroyed) {
            val existingFragment = manager.findFragmentByTag(BOTTOM_SHEET_FRAGMENT_TAG) as DialogFragment?
            existingFragment?.dismiss()

            currentDialog?.apply {
                // The dismiss listener is removed first, so closing the dialog here does not run
                // the caller's dismiss callback.
                setOnDismissListener(null)
                currentDialog?.dismiss()
            }
            currentDialog = null
        }
    }

    companion object {
        private const val BOTTOM_SHEET_FRAGMENT_TAG = "bottom_sheet_fragment"
    }
}
