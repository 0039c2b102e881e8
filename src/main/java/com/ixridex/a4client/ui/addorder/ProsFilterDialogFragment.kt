/*
 * Shows a full-screen, untitled dialog with an apply button and a close button, and both buttons
 * only dismiss it.
 */
package com.ixridex.a4client.ui.addorder

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.fragment.app.DialogFragment
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton

class ProsFilterDialogFragment : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, 0)
    }

    /**
     * The window is sized here rather than in onCreate, because the dialog and its window exist
     * only by this point; MATCH_PARENT on both axes makes the dialog fill the screen.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_filter_pros, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MyMaterialButton>(R.id.btnApplyFilter).click {
            dismiss()
        }
        requireView().findViewById<AppCompatImageButton>(R.id.close).click {
            dismiss()
        }
    }
}
