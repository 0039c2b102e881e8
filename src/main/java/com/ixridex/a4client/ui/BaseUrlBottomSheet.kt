/*
 * A bottom sheet dialog where the user picks or types the server base address, starting from the
 * stored PrefUtil.baseIP and offering the preset entries of R.array.ips_array as suggestions.
 * onViewCreated first wires the listeners and then fills the field. Apply accepts only text that
 * matches Patterns.WEB_URL; it passes that text to ApiFactory.setNewBaseUrl and then restarts the
 * app. Default clears the stored value and also restarts. A clear button resets the field to
 * "http", and a text watcher shows or hides that button as the text changes.
 */
package com.ixridex.a4client.ui

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageButton
import com.ixridex.a4client.R
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.showGone
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.utils.PrefUtil

class BaseUrlBottomSheet : BaseExpandedBottomSheet() {

    companion object {
        fun newInstance(): BaseUrlBottomSheet {
            return BaseUrlBottomSheet()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here in onCreate, because the dialog that uses it is built later
        // in onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.DialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.custom_baseip, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // listeners() relies on requireView(), so it can only run once the view exists, which is
        // the case from onViewCreated on.
        listeners()

        val ips = resources.getStringArray(R.array.ips_array)
        val adapter = ArrayAdapter(
            context!!,
            android.R.layout.simple_list_item_1,
            ips
        )

        requireView().findViewById<AutoCompleteTextView>(R.id.baseUrlEt).setAdapter(adapter)
        // The text watcher was added in listeners() before this line, so loading the stored value
        // already fires onTextChanged and sets the clear button's visibility when the sheet opens.
        requireView().findViewById<AutoCompleteTextView>(R.id.baseUrlEt).setText(PrefUtil.baseIP)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val d = super.onCreateDialog(savedInstanceState)
        // Only a tap outside the sheet is blocked from closing it; the dialog can still be
        // cancelled in other ways.
        d.setCanceledOnTouchOutside(false)
        return d
    }

    private fun listeners() {

        requireView().findViewById<MyMaterialButton>(R.id.applyBtn).click {
            val url = requireView().findViewById<AutoCompleteTextView>(R.id.baseUrlEt).text.toString()
            // Text that does not match shows only a toast, stores nothing and leaves the sheet
            // open for correction.
            if (Patterns.WEB_URL.matcher(url).matches()) {
                ApiFactory.setNewBaseUrl(url)
                toast("BaseIP is set to: $url")
                SanaApp.restart()
            } else {
                toast("Invalid url: $url")
            }
        }

        requireView().findViewById<MyMaterialButton>(R.id.defaultBtn).click {
            // Setting null clears the stored address, and the toast reports R.string.server_ip as
            // the address that applies afterwards.
            PrefUtil.baseIP = null
            toast("BaseIP is set to: ${getString(R.string.server_ip)}")
            SanaApp.restart()
        }

        requireView().findViewById<AppCompatImageButton>(R.id.clear).click {
            requireView().findViewById<AutoCompleteTextView>(R.id.baseUrlEt).also {
                it.setText("http")
                // Place the cursor right after "http"
                it.setSelection(4)
            }
            requireView().findViewById<AutoCompleteTextView>(R.id.baseUrlEt).requestFocus()
        }

        requireView().findViewById<AutoCompleteTextView>(R.id.baseUrlEt)
            .addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(text: CharSequence, p1: Int, p2: Int, p3: Int) {
                    // The button is passed true for any text other than exactly "http", so typing
                    // "https" gives true and the bare "http" left by the clear button gives false.
                    requireView().findViewById<AppCompatImageButton>(R.id.clear).showGone(text.toString() != "http")
                }

                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                }
            })
    }
}
