/*
 * Offers three contact actions in an expanded bottom sheet: emergency, phone call and Telegram.
 * Each button forwards to the matching Callback method, found through CallbackUtil, and then
 * closes the sheet.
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
import kotlinx.android.synthetic.main.bottomsheet_call.*

class CallSupportExpandedBottomSheet : BaseExpandedBottomSheet() {

    companion object {
        fun newInstance(): CallSupportExpandedBottomSheet {
            return CallSupportExpandedBottomSheet()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.bottomsheet_call, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If no Callback is found, the call is skipped but the sheet still closes.
        btnEmergency.click {
            callback()?.onSosRequested()
            dismiss()
        }
        phone_call.click {
            callback()?.onPhone()
            dismiss()
        }
        telegram_contact.click {
            callback()?.onTelegram()
            dismiss()
        }
    }

    // The lookup runs again on each click rather than being stored.
    private fun callback(): Callback? {
        return CallbackUtil.getCallback(this, Callback::class.java)
    }

    interface Callback {
        fun onSosRequested()
        fun onPhone()
        fun onTelegram()
    }
}
