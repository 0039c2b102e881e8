/*
 * Asks the user to confirm removing a favourite. newInstance stores the id in the arguments under
 * "id", and onViewCreated reads it into idToRemove. "Yes" reports that id through the Callback and
 * dismisses the sheet, while "no" only dismisses it.
 */
package com.ixridex.a4client.ui.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.ui.BaseExpandedBottomSheet
import com.ixridex.a4client.utils.CallbackUtil
import kotlinx.android.synthetic.main.bottomsheet_remove_from_favourite.*

class RemoveFavouriteProExpandedBottomSheet : BaseExpandedBottomSheet() {

    companion object {
        fun newInstance(id: Int): RemoveFavouriteProExpandedBottomSheet {
            val bundle = Bundle()
            bundle.putInt("id", id)
            val removeFavouriteProExpandedBottomSheet = RemoveFavouriteProExpandedBottomSheet()
            removeFavouriteProExpandedBottomSheet.arguments = bundle
            return removeFavouriteProExpandedBottomSheet
        }
    }

    // Stays 0 until getDataFromExtra replaces it with the argument id.
    private var idToRemove: Int = 0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.bottomsheet_remove_from_favourite,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the id before the click handlers are set, so "yes" sends the id passed to
        // newInstance.
        getDataFromExtra()
        listeners()
    }

    private fun listeners() {
        yes.click {
            callback()?.onRemoveFavoriteAcharRequested(idToRemove)
            dismiss()
        }
        no.click {
            dismiss()
        }
    }

    private fun getDataFromExtra() {
        // The `!!` throws when the fragment has no arguments bundle. If the bundle exists but
        // lacks "id", getInt returns 0.
        idToRemove = arguments?.getInt("id")!!
    }

    // When no Callback is found, "yes" just dismisses without requesting the removal.
    private fun callback(): Callback? =
        CallbackUtil.getCallback(this, Callback::class.java)

    interface Callback {
        fun onRemoveFavoriteAcharRequested(acharId: Int)
    }
}
