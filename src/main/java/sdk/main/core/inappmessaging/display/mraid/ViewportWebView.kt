package sdk.main.core.inappmessaging.display.mraid

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.MutableContextWrapper
import android.graphics.Rect
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Handler
import android.view.View
import android.view.ViewTreeObserver
import android.webkit.CookieManager
import android.webkit.RenderProcessGoneDetail
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback

import ir.beltetra.android.sdk.R

import java.util.Locale

import sdk.main.core.inappmessaging.display.Configuration
import sdk.main.core.inappmessaging.display.internal.Logging
import sdk.main.core.inappmessaging.display.mraid.utils.ViewUtil
import sdk.main.core.inappmessaging.model.message.IAMMessage

/**
 * The WebView is built on a MutableContextWrapper around the activity's base context, so destroy
 * can swap it to the application context and stop holding the activity.
 */
@SuppressLint("ViewConstructor")
class ViewportWebView constructor(
    val activity: Activity,
    message: IAMMessage,
) : WebView(MutableContextWrapper(activity.baseContext)), ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener {

    /**
     * WebChromeClient keeps the listener it was built with, so assigning a listener builds and
     * installs a new one. This is skipped once destroy has cleared the chrome client.
     */
    var mraidListener: MraidListener? = null
        set(value) {
            field = value
            if (this.mWebChromeClient != null) {
                this.mWebChromeClient = WebChromeClient(value)
                this.setWebChromeClient(this.mWebChromeClient)
            }
        }
    /**
     * Assigned in init from the message config, and afterwards by setConfiguration or
     * revertConfiguration. checkPosition passes it to the implementation.
     */
    lateinit var currentConfiguration: Configuration
        private set

    private var message: IAMMessage
    /**
     * A copy of the message config taken at construction. revertConfiguration restores it and
     * isConfigurationChanged compares against it, while currentConfiguration starts as the
     * uncopied object.
     */
    private val defaultConfiguration: Configuration
    private var implementation: MRAIDImplementation? = null
    private var mWebChromeClient: WebChromeClient? = null
    /**
     * Set by the first onPageFinished. Together with isMRAIDEnabled it decides when polling
     * starts.
     */
    private var firstPageFinished: Boolean = false
    private var isMRAIDEnabled: Boolean = false
    /**
     * Once destroy sets this, shouldOverrideUrlLoading hands every URL back to the WebView without
     * acting on it.
     */
    private var isDestroyTriggered: Boolean = false
    private val handler: Handler = Handler(activity.mainLooper)
    private var initialMraidState: MraidState = MraidState.Default
    /**
     * Stops the polling loop from reposting even if a checkRunnable run was already dequeued.
     */
    private var checkPaused = false
    /**
     * Starts at construction time, so a checkPosition within the first 200 ms is skipped by the
     * throttle.
     */
    private var timeOfLastCheckPosition = System.currentTimeMillis()

    /**
     * Calls checkPosition every CHECK_POSITION_TIME_INTERVAL ms by reposting itself. The 200 ms
     * throttle can still skip a run that closely follows a layout or scroll check.
     */
    private val checkRunnable: Runnable = object : Runnable {
        override fun run() {
            if (checkPaused) {
                return
            }
            checkPosition()
            handler.postDelayed(this, CHECK_POSITION_TIME_INTERVAL.toLong())
        }
    }
    /**
     * Enabled from the start and registered only for ComponentActivity hosts. A back press asks
     * the page to close through the MRAID close command instead of the default back behaviour,
     * until destroy removes it.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            injectJavaScript(MraidCommands.close())
        }
    }

    /**
     * setup runs first so the clients are installed before the HTML load begins. onInitFinished is
     * posted to the main looper, so it runs after construction returns and sees a listener the
     * caller assigned in the meantime. onConfigurationUpdated from setConfiguration here fires
     * while no listener is set. A message with null html or config throws.
     */
    init {
        this.setup()
        Handler(activity.mainLooper).post {
            mraidListener?.onInitFinished()
        }

        this.loadDataWithBaseURL(null, message.html!!, "text/html", "UTF-8", null)
        this.setConfiguration(message.config!!)
        this.defaultConfiguration = message.config!!.copy();
        // Assigned after loading starts. The page-finished callback that reads it arrives later on
        // the main thread.
        this.message = message.copy();
    }

    /**
     * The chrome client built here has a null listener, since none can be assigned before the
     * constructor finishes. The mraidListener setter replaces it later.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setup() {
        this.setupSettings()
        this.implementation = MRAIDImplementation(this)

        // web chrome client
        this.mWebChromeClient = WebChromeClient(this.mraidListener)
        this.setWebChromeClient(this.mWebChromeClient)

        // web view client
        this.setWebViewClient(AdWebViewClient())

        val componentActivity = activity
        if (componentActivity is ComponentActivity) {
            val onBackPressedDispatcher = componentActivity.onBackPressedDispatcher
            onBackPressedDispatcher.addCallback(this.onBackPressedCallback)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupSettings() {
        // JavaScript must run for the MRAID bridge and injected commands. File and content access
        // stay off, while mixed HTTP content is allowed and third-party cookies are accepted.
        this.settings.javaScriptEnabled = true
        this.settings.javaScriptCanOpenWindowsAutomatically = true
        this.settings.builtInZoomControls = false
        this.settings.loadWithOverviewMode = true
        this.settings.loadsImagesAutomatically = true
        this.settings.setSupportZoom(false)
        this.settings.useWideViewPort = false
        this.settings.mediaPlaybackRequiresUserGesture = true
        this.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        this.settings.allowFileAccess = false
        this.settings.allowContentAccess = false
        this.settings.allowFileAccessFromFileURLs = false
        this.settings.allowUniversalAccessFromFileURLs = false

        val cookieManager = CookieManager.getInstance()
        if (cookieManager != null) {
            cookieManager.setAcceptThirdPartyCookies(this, true)
        } else {
            Logging.logd("Failed to set Webview to accept 3rd party cookie")
        }

        this.isHorizontalScrollBarEnabled = false
        this.setHorizontalScrollbarOverlay(false)
        this.isVerticalScrollBarEnabled = false
        this.setVerticalScrollbarOverlay(false)
        // Fully transparent, so the host layout shows through areas the HTML leaves unpainted.
        this.setBackgroundColor(0x00000000)
        this.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY
    }

    /**
     * Removing before adding keeps a repeated attach from registering the listeners twice. A dead
     * observer is left alone.
     */
    private fun setupViewTreeObserver() {
        val observer: ViewTreeObserver = this.getViewTreeObserver()
        if (observer.isAlive()) {
            observer.removeOnScrollChangedListener(this);
            observer.removeOnGlobalLayoutListener(this);
            observer.addOnScrollChangedListener(this);
            observer.addOnGlobalLayoutListener(this);
        }
    }

    private fun removeViewTreeObserverListeners() {
        val observer: ViewTreeObserver = this.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnScrollChangedListener(this);
            observer.removeOnGlobalLayoutListener(this);
        }
    }


    // ---- LIFECYCLE -----------------------------------------------------------------------------
    override fun destroy() {
        // Order matters here. The destroyed flag and back-callback removal come first, so no
        // navigation or back press acts on a dying view. The context is then switched to the
        // application context to release the activity, and MRAID and polling are stopped.
        // WebView.destroy itself runs 300 ms later through superDestroy, with any
        // IllegalArgumentException logged.
        this.isDestroyTriggered = true
        this.onBackPressedCallback.remove()
        ViewUtil.removeChildFromParent(this)

        // The cast holds because the constructor always wraps the context in a
        // MutableContextWrapper.
        val wrappedContext: MutableContextWrapper = this.getContext() as MutableContextWrapper
        wrappedContext.setBaseContext(wrappedContext.applicationContext);

        this.mWebChromeClient?.apply {
            this.onHideCustomView()
            this@ViewportWebView.mWebChromeClient = null
            this@ViewportWebView.setWebChromeClient(null)
        }

        this.implementation?.destroy()
        // the actual WebView teardown runs after a short delay
        handler.postDelayed({
            try {
                superDestroy()
            } catch (e: IllegalArgumentException) {
                Logging.loge(context.resources.getString(R.string.apn_webview_failed_to_destroy) + e)
            }
        }, 300)
        this.removeAllViews()
        this.stopChecking()
    }

    override fun onDetachedFromWindow() {
        this.removeViewTreeObserverListeners()
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        this.setupViewTreeObserver()
    }

    /**
     * Ignoring scroll requests keeps the content pinned at its origin.
     */
    override fun scrollTo(x: Int, y: Int) {}

    /**
     * Rotation or another configuration change triggers a position check, still subject to the
     * MRAID and throttle guards.
     */
    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        super.onConfigurationChanged(newConfig)
        this.checkPosition()
    }


    // ---- WIDGET LISTENER -----------------------------------------------------------------------
    override fun onGlobalLayout() {
        // Layout and scroll changes, from listeners registered while attached, both route to
        // checkPosition.
        this.checkPosition()
    }

    override fun onScrollChanged() {
        this.checkPosition()
    }


    // ---- WEBVIEW CLIENT ------------------------------------------------------------------------
    inner class AdWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (isDestroyTriggered) {
                return false
            }

            Logging.logd("MRAID-toNative", "Loading URL: $url")
            if (!url.startsWith("javascript:")) {
                if (url.startsWith("mraid://")) {
                    val host = Uri.parse(url).host
                    if (isMRAIDEnabled || "enable".equals(host) || "open".equals(host)) {
                        implementation?.dispatchMraidCall(url)
                    }
                } else {
                    fireAdClicked(url)
                }
                return true
            }
            return false
        }

        /**
         * Any URL containing mraid.min.js, in any letter case, is served from the bundled asset.
         * If opening it throws, the error is logged and the request falls through to normal
         * loading.
         */
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            Logging.logd("WebView shouldInterceptRequest: " + request.requestHeaders)
            try {
                val url: String = request.url.toString()
                if (url.lowercase(Locale.getDefault()).contains("mraid.min.js".lowercase(Locale.getDefault()))) {
                    return WebResourceResponse("text/javascript", "UTF-8", activity.assets.open("mraid.min.js"))
                }
            } catch (ex: Exception) {
                Logging.loge("", ex)
            }
            return super.shouldInterceptRequest(view, request)
        }

        /**
         * Returning true keeps the app process alive after the renderer dies, and the dead view is
         * destroyed. didCrash exists only from API 26.
         */
        override fun onRenderProcessGone(view: WebView?, detail: RenderProcessGoneDetail): Boolean {
            Logging.loge("WebView onRenderProcessGone: $detail")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && detail.didCrash()) {
                Logging.loge("WebView crashed: $detail")
            }
            view?.destroy()
            return true
        }

        /**
         * onStartLoadingHtml fires for every resource. An http or https load whose URL equals the
         * hit-test extra of an anchor or image-anchor hit is stopped, which keeps link navigation
         * out of this view. A missing or different extra returns early.
         */
        override fun onLoadResource(view: WebView, url: String) {
            Logging.logd("WebView onLoadResource: $url")
            mraidListener?.onStartLoadingHtml()

            if (url.startsWith("http")) {
                val hitTestResult: WebView.HitTestResult
                try {
                    hitTestResult = this@ViewportWebView.hitTestResult
                    if (null == hitTestResult.extra) {
                        return
                    }
                    if (hitTestResult.extra != url) {
                        return
                    }
                } catch (e: NullPointerException) {
                    return
                }
                val hitTestResultType = hitTestResult.type
                if (hitTestResultType == WebView.HitTestResult.ANCHOR_TYPE || hitTestResultType == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    view.stopLoading()
                }
            }
        }

        /**
         * Setup injection runs only on the first finish. Page-finished is injected first; then, if
         * MRAID is already on, the implementation is notified and polling starts; then
         * environment, message and default configuration follow. onHtmlLoaded fires on every
         * finish.
         */
        override fun onPageFinished(view: WebView, url: String) {
            Logging.logd("WebView finished loading: $url")

            super.onPageFinished(view, url)
            if (!firstPageFinished) {
                injectJavaScript(MraidCommands.pageFinished())
                if (isMRAIDEnabled) {
                    this@ViewportWebView.implementation?.webViewFinishedLoading(this@ViewportWebView, initialMraidState)
                    startChecking()
                }
                firstPageFinished = true
                setMraidEnvironment()
                setMessage()
                setDefaultMraidConfiguration()
            }
            mraidListener?.onHtmlLoaded()
        }

        /**
         * This overload reports failures to the listener as the failing URL and the description
         * joined by " -- ".
         */
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingURL: String) {
            mraidListener?.onHtmlError(errorCode, "$failingURL -- $description")
            Logging.logi(context.resources.getString(R.string.webview_received_error, errorCode, description, failingURL))
        }

        /**
         * Every SSL error cancels the load, so no certificate problem is accepted.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            handler.cancel()
            try {
                Logging.logi(context.resources.getString(R.string.webclient_error,error.primaryError, error.toString()))
            } catch (e: NullPointerException) {
            }
        }
    }


    companion object {
        /**
         * The polling period and the minimum gap between position checks, both in milliseconds.
         */
        private const val CHECK_POSITION_TIME_INTERVAL = 1000
        private const val MIN_MS_BETWEEN_CHECK_POSITION = 200
    }

    // ---- MRAID ---------------------------------------------------------------------------------
    fun fireMRAIDEnabled() {
        // Idempotent. If the page has already finished, the work onPageFinished skipped while
        // MRAID was off runs here; otherwise onPageFinished does it. Either order ends with
        // exactly one start.
        if (!isMRAIDEnabled) {
            isMRAIDEnabled = true
            if (firstPageFinished) {
                this.implementation?.webViewFinishedLoading(this, initialMraidState)
                this.startChecking()
            }
        }
    }

    /**
     * A null props falls back to Unspecified, and a finishing activity is left unchanged.
     */
    fun setOrientationProperties(props: Orientation?) {
        if (activity.isFinishing) {
            return
        }

        val orientation: Orientation = props ?: Orientation.Unspecified
        activity.requestedOrientation = orientation.getAndroidOrientation()
    }

    /**
     * Compares by value with the construction-time copy, so it stays true after setConfiguration
     * with a differing config until revertConfiguration.
     */
    fun isConfigurationChanged(): Boolean {
        return !this.currentConfiguration.isEqual(defaultConfiguration)
    }

    fun revertConfiguration() {
        this.setConfiguration(defaultConfiguration)
    }

    fun setConfiguration(configuration: Configuration) {
        this.currentConfiguration = configuration
        mraidListener?.onConfigurationUpdated(configuration)
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW, with NEW_TASK added. Any failure, such as
     * no handler being found, is ignored.
     */
    fun fireAdClicked(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        } catch (ignored: Exception) {
        }
    }

    /**
     * The listener sees each script before it runs. The result is discarded, and failures are
     * logged rather than thrown.
     */
    fun injectJavaScript(uri: String) {
        try {
            this.mraidListener?.onInjectJavaScript(uri)
            this.evaluateJavascript(uri, null)
        } catch (e: Exception) {
            Logging.loge("InAppWebView.injectJavaScript -- Caught EXCEPTION:$e")
        }
    }

    /**
     * Each of these three helpers wraps one MraidCommands call. An exception while building a
     * command is logged, so the remaining first-load steps still run.
     */
    private fun setDefaultMraidConfiguration() {
        try {
            injectJavaScript(MraidCommands.setConfiguration(defaultConfiguration))
        } catch (e: Exception) {
            Logging.loge(e.toString())
        }
    }

    private fun setMessage() {
        try {
            injectJavaScript(MraidCommands.setMessage(this.message))
        } catch (e: Exception) {
            Logging.loge(e.toString())
        }
    }

    private fun setMraidEnvironment() {
        try {
            injectJavaScript(MraidCommands.setEnvironment(MraidEnvironment()))
        } catch (e: Exception) {
            Logging.loge(e.toString())
        }
    }

    /**
     * Delegates unloading to the implementation with a null argument.
     */
    fun unload() {
        implementation?.unload(null)
    }


    // ---- POSITION CHECK ------------------------------------------------------------------------
    private fun startChecking() {
        // Removing pending callbacks before posting keeps a single polling loop running even if
        // this is called again.
        this.checkPaused = false
        handler.removeCallbacks(checkRunnable)
        handler.post(checkRunnable)
    }

    /**
     * Used by destroy. The flag also stops a run that was already dequeued from reposting.
     */
    private fun stopChecking() {
        this.checkPaused = true
        handler.removeCallbacks(checkRunnable)
    }

    /**
     * Example: with the last check at 1000 ms and now at 1150 ms, 150 < 200, so the check is
     * skipped.
     */
    private fun tooManyCheckPositionRequests(): Boolean {
        return System.currentTimeMillis() - this.timeOfLastCheckPosition < MIN_MS_BETWEEN_CHECK_POSITION
    }

    /**
     * The visible share is visible area over total area times 100. A 100×200 view with 100×50 on
     * screen gives 5000 / 20000 × 100 = 25.0. An off-screen view reports 0.0 with no rect. The
     * timestamp is updated only after a check that ran, so skipped calls do not extend the
     * throttle window.
     */
    fun checkPosition() {
        if (!this.isMRAIDEnabled || tooManyCheckPositionRequests()) {
            return
        }

        val visibleRect: Rect = Rect()
        val isVisible: Boolean = this.getGlobalVisibleRect(visibleRect)

        val visibleArea: Int = visibleRect.height() * visibleRect.width()
        val totalArea: Int = this.getHeight() * this.getWidth()
        val percentage: Double = visibleArea / totalArea.toDouble() * 100

        this.implementation?.let {
            it.setCurrentPosition(currentConfiguration)
            it.checkOrientationChange()
            if (isVisible) {
                val localVisibleRect: Rect = Rect()
                this.getLocalVisibleRect(localVisibleRect)
                it.fireExposureChangeEvent(percentage, localVisibleRect)
            } else {
                it.fireExposureChangeEvent(0.0, null)
            }
        }

        this.timeOfLastCheckPosition = System.currentTimeMillis()
    }

    /**
     * Lets the delayed task in destroy reach WebView's own destroy; calling destroy there would
     * rerun this class's override.
     */
    private fun superDestroy() {
        super.destroy()
    }


}
