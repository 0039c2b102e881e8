package com.ixridex.a4client.ui.activities

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import com.ixridex.a4client.extensions.click
import com.ixridex.a4client.extensions.show
import com.ixridex.a4client.ui.activities.BaseActivity
import com.ixridex.a4client.SanaApp
import com.ixridex.a4f3client.R
import util.BuildTypeChecker
import kotlinx.android.synthetic.main.terms.*
import utils.ViewUtils

/**
 * Shows the page whose address is passed in the intent extra "link".
 */
class WebViewActivity : BaseActivity() {

    /**
     * Assigned in onCreate from the extra, or an empty string when the extra is absent; that empty
     * string is then passed to loadUrl.
     */
    lateinit var link: String

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflating a layout that holds a WebView can throw when the WebView cannot be created.
        // Only exceptions whose message contains "WebView" are handled here: a long toast is shown
        // and the activity finishes before any view is touched, while other exceptions fall
        // through.
        try {
            setContentView(R.layout.terms)
        } catch (e: Exception) {
            if (e.message != null && e.message!!.contains("WebView")) {
                Toast.makeText(
                    SanaApp.getAppContext(),
                    R.string.error_webview_updating,
                    Toast.LENGTH_LONG
                ).show()
                finish()
                return
            }
        }

        link = intent.getStringExtra("link") //retrieve link's key payload
            ?: ""

        okButton.text = "بازگشت"

        // View wiring and the first load share one try. Any exception is printed, shown as a toast
        // outside debug builds, and ends the activity.
        try {
            // Reports RESULT_OK with no data to the caller.
            okButton.click {
                setResult(Activity.RESULT_OK)
                finish()
            }

            // Stays visible until onPageFinished hides it.
            progressBar.show()

            val webView = findViewById<WebView>(R.id.webView)

            webView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String?
                ): Boolean {
                    if (url != null) {
                        if (url.contains("intent://")) {
                            val context = view!!.context

                            // URI_INTENT_SCHEME parsing reads the action, package and extras
                            // encoded in the URI, including any browser_fallback_url.
                            val intent =
                                Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                                    ?: return false

                            // Adding CATEGORY_BROWSABLE and clearing component and selector limits
                            // the launch to activities that accept browsable intents, so the page
                            // cannot name an exact component to start.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            intent.component = null
                            intent.selector = null

                            // If no activity resolves, the browser_fallback_url extra is opened
                            // with ACTION_VIEW when present. With neither, nothing opens, but the
                            // URL still counts as handled.
                            if (context.packageManager.resolveActivity(
                                    intent,
                                    PackageManager.MATCH_DEFAULT_ONLY
                                ) != null
                            ) {
                                context.startActivity(intent)
                            } else {

                                val fallbackUrl =
                                    intent.getStringExtra("browser_fallback_url")
                                if (fallbackUrl != null) context.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(fallbackUrl)
                                    )
                                )
                            }
                            return true
                        } else if (view != null) {
                            view.loadUrl(url)
                            return true
                        }
                    }
                    return false
                }

                // On API 23 and later, errors arrive here and are forwarded to the older overload
                // with the code, description and request URL, so both paths share one handler.
                // Nothing is forwarded when the error or request is null.
                @TargetApi(android.os.Build.VERSION_CODES.M)
                override fun onReceivedError(
                    view: WebView?,
                    req: WebResourceRequest?,
                    rerr: WebResourceError?
                ) {
                    if (rerr != null && req != null)
                        onReceivedError(view, rerr.errorCode, rerr.description.toString(), req.url.toString())
                }

                // Only ERROR_UNSUPPORTED_SCHEME is acted on. The failing URL is offered to other
                // apps through ACTION_VIEW; if one resolves, it starts and this activity finishes,
                // otherwise the error text replaces the processing text. Other error codes change
                // nothing.
                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    if (errorCode == ERROR_UNSUPPORTED_SCHEME) {
                        errorPage.text = getString(R.string.processing)
                        errorPage.show()
                        // WebViewClient has no intent property, so this assigns the activity's own
                        // intent, replacing the one that carried "link".
                        intent = Intent(Intent.ACTION_VIEW)
                        val data = Uri.parse(failingUrl)
                        intent.data = data
                        val packageManager = packageManager
                        if (intent.resolveActivity(packageManager) != null)  {
                            startActivity(intent)
                            finish()
                        }else{
                            errorPage.text = getString(R.string.web_view_error)
                        }
                    }
                }

                // Runs for every finished page, including those reloaded by
                // shouldOverrideUrlLoading.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    progressBar.hide()
                }

                // Runs for each resource the page requests, so a new style element is appended
                // once per resource. The injected script needs JavaScript, which is enabled before
                // the first load.
                override fun onLoadResource(view: WebView?, url: String?) {
                    super.onLoadResource(view, url)

                    if (view != null && url != null) {
                        // hides the page parts that are marked to be hidden inside the app
                        view.loadUrl(
                            "javascript:(function() { \n" +
                                    "                                var node = document.createElement('style');\n" +
                                    "                                \n" +
                                    "                                node.type = 'text/css';\n" +
                                    "                                node.innerHTML = '.tracker__hide-on-app {\n" +
                                    "                                    display: none !important;\n" +
                                    "                                }';\n" +
                                    "                                \n" +
                                    "                                document.head.appendChild(node);\n" +
                                    "                            })()"
                        )
                    }
                }
            }


            // JavaScript is switched on before loadUrl so the page's scripts and the injected
            // javascript: URLs can run.
            with(webView) {
                settings.javaScriptEnabled = true
                loadUrl(link)
            }
        } catch (e: Exception) {
            e.printStackTrace()

            if (!BuildTypeChecker.isDebug) {
                ViewUtils.showToast(
                    Toast.LENGTH_LONG, this,
                    e.message
                )
            }

            finish()
            return
        }
    }

    /**
     * The "link" key written here must match the key onCreate reads.
     */
    object IntentFactory {

        /**
         * make Intent for loading [link] in [WebViewActivity]
         * @param context [Context] is needed to start activity
         * @param link is the url
         */
        fun createIntent(context: Context, link: String): Intent {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("link", link)
            return intent
        }

    }

}
