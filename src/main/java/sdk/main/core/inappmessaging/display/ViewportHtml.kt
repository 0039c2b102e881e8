/*
 * Checks an HTML in-app message and shows it as an overlay over the whole window: a Compose view
 * holding an MRAID web view is added to the activity's decor view. viewportHtml rejects messages
 * with no HTML, a viewport of zero size or no mraid.min.js reference, reporting them through the
 * callbacks, then hands off to setupComposeView. There an MraidListener forwards web view events
 * to the callbacks and writes configuration changes into a shared Compose state, from which
 * viewport size, padding and overlay are recomputed. Unloading fades the view out, removes it and
 * restores the system-window fitting that was turned off when it was shown.
 */
package sdk.main.core.inappmessaging.display

import android.app.Activity
import android.graphics.Color
import android.text.Html
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.ConsoleMessage
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color as ComposeColor
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import kotlinx.coroutines.launch
import sdk.main.core.inappmessaging.display.mraid.MraidListener
import sdk.main.core.inappmessaging.display.mraid.ViewportHtmlCallbacks
import sdk.main.core.inappmessaging.display.mraid.ViewportWebView
import sdk.main.core.inappmessaging.display.mraid.utils.ViewUtil
import sdk.main.core.inappmessaging.model.message.IAMMessage

const val MRAID_LOG_TAG = "MraidListenerTag"
/**
 * Milliseconds, shared by the Compose fade-in tween and the View fade-out animation.
 */
const val ANIMATION_DURATION = 500

fun viewportHtml(
    activity: Activity, message: IAMMessage, viewportHtmlCallbacks: ViewportHtmlCallbacks
) {
    // Null when the message has no config, which the check below then treats as a zero size.
    val finalViewport = message.config?.getFinalViewportMetric(
        ViewUtil.getScreenSizeAsPixels(activity)[0], activity.resources.displayMetrics
    )

    // A missing viewport or any height or width at or below zero falls back to 0 through the elvis
    // and fails here.
    if (message.html.isNullOrBlank() || (finalViewport?.height?.value ?: 0f) <= 0.0f || (finalViewport?.width?.value
            ?: 0f) <= 0f
    ) {
        viewportHtmlCallbacks.onViewFailed(MraidErrors.InvalidData, null)
        return
    }

    // Decodes entities, so markup sent escaped, such as &lt;html&gt;, becomes real markup; the
    // result overwrites message.html for the check below and for later readers of the message.
    message.html = Html.fromHtml(message.html, Html.FROM_HTML_MODE_LEGACY).toString()

    // A plain, case-insensitive substring test on the decoded text; no parsing of script tags.
    if (!message.html!!.contains("mraid.min.js", ignoreCase = true)) {
        viewportHtmlCallbacks.onViewFailed(
            MraidErrors.MraidJSNotFoundInHtml, "Does not contain mraid!"
        )
        return
    }

    setupComposeView(activity, message, viewportHtmlCallbacks)
}

private fun setupComposeView(
    activity: Activity, message: IAMMessage, viewportHtmlCallbacks: ViewportHtmlCallbacks
) {
    // Lets content draw behind the system bars until the end action in onUnload sets it back to
    // true.
    WindowCompat.setDecorFitsSystemWindows(activity.window, false)

    val mainViewGroup = activity.window.decorView

    val composeView = ComposeView(activity)
    // The !! holds when called from viewportHtml, because a null config gives a null viewport and
    // fails its check first.
    val configState = mutableStateOf(message.config!!)

    // Pushes a new configuration into the composition
    fun updateConfiguration(configuration: Configuration) {
        configState.value = configuration
    }

    val mraidListener = object : MraidListener {
        override fun onConfigurationUpdated(newConfiguration: Configuration) {
            updateConfiguration(newConfiguration)
        }

        override fun onHtmlLoaded() {
            viewportHtmlCallbacks.onWebViewLoaded()
        }

        override fun onHtmlError(error: Int?, message: String?) {
            viewportHtmlCallbacks.onViewFailed(MraidErrors.HtmlNotLoaded, message)
        }

        override fun onInjectJavaScript(uri: String) {
        }

        override fun onInitFinished() {
        }

        // Reports any non-null console message as handled; only null returns false.
        override fun onJSConsole(consoleMessage: ConsoleMessage?): Boolean {
            consoleMessage?.let {
                return true
            }
            return false
        }

        override fun onClicked(url: String?) {
            viewportHtmlCallbacks.onClicked(url)
        }

        override fun onClose() {
        }

        override fun onStartLoadingHtml() {
        }

        // The dismiss callback fires only for unloads the user started, but the fade-out and
        // removal happen for every unload.
        override fun onUnload(wasUserInitiated: Boolean) {
            if (wasUserInitiated) {
                viewportHtmlCallbacks.onDismiss()
            }

            // Fade out, then detach the compose view from the window
            composeView.animate().alpha(0f).setDuration(ANIMATION_DURATION.toLong())
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withEndAction {
                    (mainViewGroup as? ViewGroup)?.removeView(composeView)
                    WindowCompat.setDecorFitsSystemWindows(activity.window, true)
                }.start()
        }
    }

    // Built once outside the composition; the AndroidView factory returns this same instance, so
    // recomposition never recreates it.
    val viewPortWebView = ViewportWebView(activity, message)
    viewPortWebView.setMraidListener(mraidListener)

    composeView.setContent {
        // Reading currentConfiguration.value in the composition subscribes it, so
        // updateConfiguration triggers recomposition.
        val currentConfiguration = remember { configState }
        var alpha = remember { Animatable(0f) }
        val displayMetrics = (LocalContext.current).resources.displayMetrics
        var finalViewportMetrics = remember {
            mutableStateOf(
                currentConfiguration.value.getFinalViewportMetric(
                    ViewUtil.getScreenSizeAsPixels(activity)[0], displayMetrics
                )!!
            )
        }

        // Recompute the viewport whenever the device or message configuration changes
        LaunchedEffect(LocalConfiguration.current, currentConfiguration.value) {
            // Re-runs on device configuration changes such as rotation and on new message
            // configurations, re-reading the screen size each time.
            finalViewportMetrics.value = currentConfiguration.value.getFinalViewportMetric(
                ViewUtil.getScreenSizeAsPixels(activity)[0], displayMetrics
            )!!
        }

        // Keyed on Unit, so the fade from 0 to 1 runs once per composition lifetime.
        LaunchedEffect(Unit) { launch { alpha.animateTo(1f, tween(ANIMATION_DURATION)) } }


        // With an overlay, the colour string is parsed and given the overlay opacity; tapping it
        // unloads the web view only when the overlay is dismissible.
        Box(modifier = Modifier.fillMaxSize().safeInsetsPadding(activity, displayMetrics).run {
            if (currentConfiguration.value.shouldShowOverlay()) {
                this.background(
                    ComposeColor(Color.parseColor(currentConfiguration.value.overlay!!.getColor())).copy(
                        alpha = currentConfiguration.value.overlay!!.getOpacity()
                    )
                ).run {
                    this.clickable(enabled = currentConfiguration.value.overlay!!.isDismissible) {
                        viewPortWebView.unload()
                    }
                }
            } else {
                this
            }
        }.alpha(alpha.value)
        ) {
            // Padding comes after size, so it eats into the fixed box; a 300dp width with 16dp
            // start padding leaves 284dp for the page. The alpha here stacks with the Box alpha,
            // so at an animation value of 0.5 the page draws at 0.25.
            AndroidView(
                factory = { viewPortWebView },
                modifier = Modifier.size(
                    finalViewportMetrics.value.width?.toDp(displayMetrics) ?: 0.dp,
                    finalViewportMetrics.value.height?.toDp(displayMetrics, false) ?: 0.dp
                ).align((currentConfiguration.value.position ?: ViewportPosition.CENTER).alignment)
                    .padding(
                        start = finalViewportMetrics.value.start?.toDp(displayMetrics) ?: 0.dp,
                        top = finalViewportMetrics.value.top?.toDp(displayMetrics) ?: 0.dp,
                        end = finalViewportMetrics.value.end?.toDp(displayMetrics) ?: 0.dp,
                        bottom = finalViewportMetrics.value.bottom?.toDp(displayMetrics) ?: 0.dp
                    ).alpha(alpha.value)
            )
        }
    }

    (mainViewGroup as? ViewGroup)?.addView(composeView)
}
