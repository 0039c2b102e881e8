/*
 * Shows the user's friend-invitation screen: when the view is created it clears the text fields,
 * wires the buttons and toolbar, then requests the user's info through MeLoader. A successful
 * response is stored in userInfo and fills the message, referral code and title. It also hides the
 * frame when the maximum referral reward is zero. While the request is loading, the progress view
 * is shown and the copy and share buttons are disabled. Errors and failures show an error snackbar
 * instead.
 */
package com.ixridex.a4client.ui.profile

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import com.ixridex.a4client.R
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.hide
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.extensions.toast
import com.ixridex.a4client.remote.OnServerResponseListener
import com.ixridex.a4client.remote.methods.get.MeLoader
import com.ixridex.a4client.remote.models.error.MeError
import com.ixridex.a4client.remote.models.response.UserInfo
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4client.ui.home.HomeActivity
import com.ixridex.a4client.ui.newbackend.BaseFragment
import com.ixridex.a4client.utils.FeedbackUtil
import com.ixridex.a4client.utils.ShareUtil
import kotlinx.android.synthetic.main.fragment_invite_friend.*

class InviteFriendFragment : BaseFragment<HomeActivity>(R.layout.fragment_invite_friend),
    SanaProgressToolbar.Callback {

    companion object {
        fun newInstance(): InviteFriendFragment {
            return InviteFriendFragment()
        }
    }

    // Set only by a successful load; until then the share button does nothing because the `also`
    // block never runs.
    private var userInfo: UserInfo? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Empties the three fields first so they stay blank until the response fills them.
        bindViews()
        setCallbacks(view)
        MeLoader.load(context, object : OnServerResponseListener<UserInfo, MeError> {
            override fun onSuccess(response: UserInfo) {
                userInfo = response
                updateUI(response)
                // For example, referralRewardMax 0 hides the frame, while 5 leaves it as laid out.
                if (response.referralRewardMax == 0) {
                    frame?.hide()
                }
            }

            override fun onError(error: MeError) {
                // Uses the server's error text when present and falls back to the generic
                // connection message when it is null.
                FeedbackUtil.snackbar(activity,
                    error.error ?: getString(R.string.error_connecting), isError = true)
            }

            override fun onFailure(error: Throwable) {
                FeedbackUtil.snackbar(activity,
                    getString(R.string.error_connecting), isError = true)
            }

            // The progress view and both buttons are toggled together, so nothing can be copied or
            // shared while the request runs.
            override fun loading(isLoading: Boolean) {
                if (isLoading) showLoading() else hideLoading()
            }
        })
    }

    private fun updateUI(response: UserInfo) {
        msg?.text = response.textMessageAppIntro
        referral?.text = response.introductionCode
        title?.text = response.referralTextMessage3
    }

    private fun setCallbacks(view: View) {
        shareBtn.click {
            userInfo?.also { ShareUtil.shareText(it) }
        }
        copy.click {
            // The referral field stays blank until a successful load, so a tap before then copies
            // nothing and shows no toast.
            if (referral.text.isNotBlank()) {
                val clipboard =
                    context?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                val clip: ClipData =
                    ClipData.newPlainText("", referral.text)
                clipboard?.setPrimaryClip(clip)
                toast(R.string.successful_copy)
            }
        }
        // Routes toolbar button presses to onBackButtonPressed and onCloseButtonPressed below.
        toolbar.setCallback(this)
    }

    private fun bindViews() {
        msg?.text = ""
        referral?.text = ""
        title?.text = ""
    }

    private fun showLoading() {
        progressView?.show()
        copy?.isEnabled = false
        shareBtn?.isEnabled = false

    }

    private fun hideLoading() {
        progressView?.hide()
        copy?.isEnabled = true
        shareBtn?.isEnabled = true

    }

    override fun onBackButtonPressed() {
        hostActivity.onBackPressed()
    }

    // The close button is deliberately left without any action here.
    override fun onCloseButtonPressed() {}
}
