/*
 * Shows an HTML in-app message over an Activity and relays what happens to it. displayMessage
 * stores the message and its callbacks, then showActiveMessage either rejects an unsupported
 * layout through the listener or posts the HTML display onto the activity's content view. Viewport
 * events (load, click, dismiss, failure) go first to the per-message callbacks, then to the app
 * listener set by setListener. Separately, onActivityResumed and onActivityPaused keep the
 * foreground activity's name in currentlyBoundActivityName.
 */
package sdk.main.core.inappmessaging.display

import android.app.Activity
import android.view.View
import sdk.main.core.InAppMessageListener
import sdk.main.core.inappmessaging.InAppMessagingDisplayCallbacks
import sdk.main.core.inappmessaging.display.internal.Logging
import sdk.main.core.inappmessaging.display.mraid.ViewportHtmlCallbacks
import sdk.main.core.inappmessaging.model.MessageType
import sdk.main.core.inappmessaging.model.message.IAMMessage

class InAppMessagingDisplay {

    /**
     * Per-message callbacks, replaced on each displayMessage and set to null after a dismiss so
     * they get no further events.
     */
    private var callbacks: InAppMessagingDisplayCallbacks? = null
    var currentlyBoundActivityName: String? = null
    private var inAppListener: InAppMessageListener? = null
    /**
     * Set only by displayMessage; showActiveMessage and the viewport handlers read it, which works
     * because displayMessage assigns it before starting them.
     */
    private lateinit var inAppMessage: IAMMessage

    fun clearListener() {
        inAppListener = null
    }

    fun displayMessage(
        activity: Activity,
        inAppMessage: IAMMessage,
        callbacks: InAppMessagingDisplayCallbacks?
    ) {
        this.inAppMessage = inAppMessage
        this.callbacks = callbacks
        showActiveMessage(activity)
    }

    private fun bindMessageToActivity(activity: Activity) {
        // Records the activity by its localClassName; resuming an activity of the same class again
        // changes nothing.
        if (currentlyBoundActivityName == null || currentlyBoundActivityName != activity.localClassName) {
            Logging.logi("Binding to activity: " + activity.localClassName)
            currentlyBoundActivityName = activity.localClassName
        }
    }

    private fun unbindMessageFromActivity(activity: Activity) {
        // Clears the name only when the paused activity is the bound one, so a pause from a
        // different activity class leaves the binding as it is.
        if (currentlyBoundActivityName != null && currentlyBoundActivityName == activity.localClassName) {
            Logging.logi("Unbinding from activity: " + activity.localClassName)
            currentlyBoundActivityName = null
        }
    }

    private fun showActiveMessage(activity: Activity) {

        // A null layout is not treated as unsupported and goes on to display. An unsupported one
        // is reported only to the listener, never to the per-message callbacks, and nothing is
        // shown.
        if (inAppMessage.layout != null && inAppMessage.layout == MessageType.UNSUPPORTED) {
            Logging.loge("The message being triggered is not supported by this version of the sdk.")

            inAppListener?.onError(
                InAppMessageListener.ErrorMessageReason.MESSAGE_NOT_SUPPORTED_ON_CURRENT_SDK_VERSION_ERROR,
                String.format("Message Type: %s, Message ID: %s", inAppMessage.layout, inAppMessage.id)
            )

            return

        }

        // Show the message once the content view processes its queued work
        activity.findViewById<View>(android.R.id.content)
            .post { showHtmlInAppMessage(activity) }

    }

    fun onActivityPaused(activity: Activity) {
        unbindMessageFromActivity(activity)
    }

    fun onActivityResumed(activity: Activity) {
        bindMessageToActivity(activity)
    }


    fun setListener(inAppListener: InAppMessageListener?) {
        this.inAppListener = inAppListener
    }


    private fun showHtmlInAppMessage(activity: Activity) {
        // Each handler below reads callbacks, inAppListener and inAppMessage when the event fires,
        // not when the view is shown, so a later displayMessage changes where events from this
        // view are sent.
        viewportHtml(
            activity,
            inAppMessage,
            object : ViewportHtmlCallbacks {

                override fun onClicked(clickedUrl: String?) {
                    callbacks?.messageClicked(clickedUrl)
                    inAppListener?.onMessageClick(inAppMessage)
                }

                override fun onDismiss() {
                    callbacks?.messageDismissed(InAppMessagingDisplayCallbacks.InAppMessagingDismissType.CLICK)
                    inAppListener?.onMessageDismiss(inAppMessage)

                    // After this, later events from this view reach only the listener.
                    callbacks = null
                }

                override fun onViewFailed(reason: MraidErrors, html: String?) {
                    // Each known reason is sent to both receivers with the html as the listener's
                    // error detail; any other reason reports nothing.
                    when (reason) {
                        MraidErrors.MraidJSNotFoundInHtml -> {
                            callbacks?.displayErrorEncountered(InAppMessageListener.ErrorMessageReason.MRAID_JS_NOT_FOUND_IN_HTML)
                            inAppListener?.onError(
                                InAppMessageListener.ErrorMessageReason.MRAID_JS_NOT_FOUND_IN_HTML, html
                            )
                        }
                        MraidErrors.HtmlNotLoaded -> {
                            callbacks?.displayErrorEncountered(InAppMessageListener.ErrorMessageReason.HTML_LOAD_FAILED)
                            inAppListener?.onError(
                                InAppMessageListener.ErrorMessageReason.HTML_LOAD_FAILED, html
                            )
                        }
                        MraidErrors.InvalidData -> {
                            callbacks?.displayErrorEncountered(InAppMessageListener.ErrorMessageReason.INVALID_DATA)
                            inAppListener?.onError(InAppMessageListener.ErrorMessageReason.INVALID_DATA, html)
                        }
                        else -> {}
                    }
                }

                override fun onWebViewLoaded() {

                    // The impression is counted when the web view finishes loading, not when
                    // displayMessage is called.
                    callbacks?.impressionDetected()
                    inAppListener?.onMessageTrigger(inAppMessage)
                }
            }
        )
    }
}
