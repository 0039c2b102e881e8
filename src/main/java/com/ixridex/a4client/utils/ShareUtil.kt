/*
 * Opens the system share chooser with the user's referral message: a plain-text body made of the
 * SMS template and the link on separate lines, with referralTextMessage3 as the subject.
 */
package com.ixridex.a4client.utils

import android.content.Intent

import com.ixridex.a4client.R
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.remote.models.response.UserInfo

object ShareUtil {
    fun shareText(userInfo: UserInfo) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        val shareBody = "${userInfo.referralTextSmsTemplate}\n${userInfo.link}"
        val shareSubText = userInfo.referralTextMessage3
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubText)
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        val chooserIntent = Intent.createChooser(
            shareIntent, SanaApp.getInstance()
                .getString(R.string.plz_select_share_method)
        )
        // Needed because the chooser is started from the application context rather than from an
        // Activity.
        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        SanaApp.getInstance().startActivity(chooserIntent)
    }
}
