/*
 * A confirmation sheet that carries a UserInfo through the fragment's arguments. newInstance
 * writes the user as a JSON string, and onViewCreated decodes it again each time the view is made.
 * OK passes the decoded user to the parent fragment's Callback and dismisses; Cancel only
 * dismisses.
 */
package com.ixridex.a4client.ui.history.orderDetails.bottomsheets

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.gson.GsonMarshaller
import com.ixridex.a4client.gson.GsonUnmarshaller
import com.ixridex.a4client.remote.models.response.UserInfo
import com.ixridex.a4client.ui.BaseExpandedBottomSheet
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView

/** Offers to invite friends; the fragment that shows it shares the user's invitation through [Callback]. */
class InviteFriendsExpandedBottomSheet : BaseExpandedBottomSheet() {

    interface Callback {
        fun onInvite(userInfo: UserInfo)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_order_confirmation, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The user is read back from the arguments rather than kept in a field, so it is still
        // there when the system rebuilds the fragment from its Bundle.
        val userInfo = GsonUnmarshaller.unmarshal(UserInfo::class.java, arguments?.getString(USER_KEY))
        view.findViewById<MyTextView>(R.id.confirmTitle)?.text = getString(R.string.history_invite_friends)
        view.findViewById<View>(R.id.confirmOk).click {
            // If decoding gives null, or the parent is not a Callback, OK only closes the sheet.
            userInfo?.let { (parentFragment as? Callback)?.onInvite(it) }
            dismiss()
        }
        view.findViewById<View>(R.id.confirmCancel).click { dismiss() }
    }

    companion object {
        /**
         * newInstance and onViewCreated both use this key, so they must agree on it.
         */
        private const val USER_KEY = "userInfoKEY"

        fun newInstance(userInfo: UserInfo) = InviteFriendsExpandedBottomSheet().apply {
            arguments = Bundle().apply { putString(USER_KEY, GsonMarshaller.marshal(userInfo)) }
        }
    }
}
