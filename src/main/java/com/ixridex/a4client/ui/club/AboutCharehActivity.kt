/*
 * Shows a web page inside a WebView, with a full-screen progress indicator until the page finishes
 * loading and a button that closes the screen. If inflating the layout throws an exception whose
 * message mentions WebView, it shows a toast and closes instead of crashing. Any other exception
 * is rethrown. Callers build the launch Intent with newIntent.
 */
package com.ixridex.a4client.ui.club

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.ixridex.a4client.R
import com.ixridex.a4client.SanaApp
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.ui.activities.BaseActivity
import kotlinx.android.synthetic.main.activity_about_chareh.*

class AboutCharehActivity : BaseActivity() {

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, AboutCharehActivity::class.java)
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            setContentView(R.layout.activity_about_chareh)
        } catch (e: Exception) {
            // A WebView being updated by the system makes inflation fail
            if (e.message?.contains("WebView") == true) {
                Toast.makeText(SanaApp.getInstance(), R.string.error_webview_updating, Toast.LENGTH_LONG).show()
                finish()
                // Returning here keeps the code below from touching btn and webView, which were
                // never inflated.
                return
            }
            throw e
        }

        btn.click {
            finish()
        }
        showFullProgress(true)
        // The progress shown just above is hidden only from onPageFinished.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                showFullProgress(false)
            }
        }

        webView.loadUrl(getString(R.string.link_about_chareh))
    }
}
