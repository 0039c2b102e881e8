/*
 * Offers a choice between two locales in a bottom sheet. Each option notifies the Callback found
 * through CallbackUtil and then dismisses the sheet.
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
import kotlinx.android.synthetic.main.bottomsheet_locale.*

class LocaleExpandedBottomSheet : BaseExpandedBottomSheet() {
    companion object {
        fun newInstance(): LocaleExpandedBottomSheet {
            return LocaleExpandedBottomSheet()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottomsheet_locale, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        faLocale.click {
            callback()?.onFaSelected()
            dismiss()
        }
        enLocale.click {
            callback()?.onEnSelected()
            dismiss()
        }
    }

    // Looked up again on each click. When it returns null, the click only dismisses the sheet.
    private fun callback(): Callback? =
        CallbackUtil.getCallback(this, Callback::class.java)

    // Implemented by whatever CallbackUtil resolves for this sheet. There is one method for each
    // locale button.
    interface Callback {
        fun onFaSelected()
        fun onEnSelected()
    }
}
