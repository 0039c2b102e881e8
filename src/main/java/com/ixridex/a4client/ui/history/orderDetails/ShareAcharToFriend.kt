/*
 * Shows an invitation screen for an order passed as JSON under "orderKEY": the first item's image,
 * an HTML-formatted invite message and a title. The share button sends the rendered message and
 * the order's invite title through the system chooser. The toolbar callback maps its back button
 * to the normal back action, and its close button does nothing.
 */
package com.ixridex.a4client.ui.history.orderDetails

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import com.ixridex.a4client.ui.activities.BaseActivity
import com.ixridex.a4client.ui.common.widget.buttons.MyMaterialButton
import com.ixridex.a4client.ui.common.widget.imageview.SanaCircleImageView
import com.ixridex.a4client.ui.common.widget.textviews.MyTextView
import com.ixridex.a4client.ui.common.widget.toolbars.SanaProgressToolbar
import com.ixridex.a4f3client.R
import extensions.onClick
import json.JsonConfig
import model.OrderData

class ShareAcharToFriend : BaseActivity(), SanaProgressToolbar.ProgressToolbarCallback {
    private var order: OrderData? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_achar_to_friend)

        // Gson's fromJson returns null when the extra is missing, which leads to the branch with
        // blank texts.
        order = JsonConfig.gson.fromJson(intent.getStringExtra("orderKEY"), OrderData::class.java)
        // Copied to a local val so the null check smart-casts it; the mutable property itself
        // cannot be smart-cast.
        val jsonOrder = order
        if (jsonOrder != null) {
            findViewById<SanaCircleImageView>(R.id.acharImage).apply {
                loadImage(jsonOrder.items.first().imageUrl)
            }

            // From API 24 the overload with FROM_HTML_MODE_LEGACY is used, while older versions
            // have only the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                findViewById<MyTextView>(R.id.msg)?.setText(
                    Html.fromHtml(jsonOrder.inviteMessage, Html.FROM_HTML_MODE_LEGACY),
                    TextView.BufferType.SPANNABLE
                )
            } else {
                @Suppress("DEPRECATION") findViewById<MyTextView>(R.id.msg)?.setText(
                    Html.fromHtml(jsonOrder.inviteMessage),
                    TextView.BufferType.SPANNABLE
                )
            }
            // Shows the invite title as plain text; only the message is parsed as HTML.
            findViewById<MyTextView>(R.id.titleInvite)?.apply {
                text = jsonOrder.inviteTitle
            }
        } else {
            findViewById<MyTextView>(R.id.msg)?.text = ""
            findViewById<MyTextView>(R.id.titleInvite)?.text = ""
        }
        // Sharing is wired up even without an order, in which case it sends the blank message.
        findViewById<MyMaterialButton>(R.id.shareBtn).onClick(ShareClickListener(this))

        findViewById<SanaProgressToolbar>(R.id.toolbar).apply {
            callback = this@ShareAcharToFriend
        }
    }

    /**
     * Intentionally empty; the close button has no action on this screen.
     */
    override fun onCloseClick() {}

    override fun onBackClick() {
        onBackPressed()
    }

    inner class ShareClickListener(private val shareAcharToFriend: ShareAcharToFriend) :
            View.OnClickListener {
        override fun onClick(view: View?) {
            // Takes the rendered text from the view rather than the raw HTML, so the markup is
            // already converted; EXTRA_SUBJECT is null when no order was parsed.
            val message = shareAcharToFriend.findViewById<MyTextView>(R.id.msg)?.text?.toString()
            val share = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, shareAcharToFriend.order?.inviteTitle)
                .putExtra(Intent.EXTRA_TEXT, message)
            // Lets the user pick the target app each time, titled with a localized string
            // resource.
            startActivity(Intent.createChooser(share, getString(R.string.plz_select_share_method)))
        }
    }

}
