/*
 * Shows the terms page in a JavaScript-enabled WebView, with a progress bar that stays up until
 * the page finishes, and returns RESULT_OK when the OK button is tapped. Production builds load a
 * fixed address, other builds build one from the stored base IP, and a failure during setup closes
 * the activity.
 */
package com.ixridex.a4client.ui.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.ixridex.a4client.ui.activities.BaseActivity
import com.ixridex.a4client.SanaApp
import com.ixridex.a4f3client.R
import com.ixridex.a4client.utils.PrefUtil
import com.ixridex.a4client.extensions.click
import kotlinx.android.synthetic.main.terms.*
import util.BuildTypeChecker
import util.Toaster

class TermsActivity : BaseActivity() {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            setContentView(R.layout.terms)
        } catch (e: Exception) {
            // Only inflation errors whose message mentions WebView close the screen here with a
            // toast; other exceptions are swallowed and setup continues below.
            if (e.message?.contains("WebView") == true) {
                Toast.makeText(SanaApp.getAppContext(), R.string.error_webview_updating, Toast.LENGTH_LONG).show()
                finish()
                return
            }
        }

        try {

            okButton.click {
                setResult(Activity.RESULT_OK)
                finish()
            }

            progressBar.show()

            findViewById<WebView>(R.id.webView).run {
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String) {
                        super.onPageFinished(view, url)
                        // Runs after every finished page load, including later navigations inside
                        // the WebView.
                        progressBar.hide()
                    }
                }
                settings.javaScriptEnabled = true
                if (BuildTypeChecker.isProduction())
                    loadUrl("https://app.example/terms")
                else {
                    // strip everything from the first ':' of the API base url
                    val base = PrefUtil.getBaseIP()
                    val bi = base.substring(0, base.indexOf(":"))
                    loadUrl(bi + "/terms")
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            if (!BuildTypeChecker.isProduction())
                Toaster.show(this, e.message)
            finish()
        }
    }
}
