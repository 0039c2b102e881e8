/*
 * Forwards the SDK's in-app messaging callbacks to the Dart side through the plugin's static sink.
 * When no listener is registered yet, the text goes into the plugin's single pending slot instead.
 * Message events go through dispatchMessageEvent as JSON, while errors go out as plain text.
 */
package app.host;

import app.bridge.InAppEventSink;

import sdk.main.core.InAppMessageListener;
import sdk.main.core.inappmessaging.model.message.IAMMessage;

public final class InAppMessageForwarder implements InAppMessageListener {
    @Override
    public void onError(ErrorMessageReason reason, String message) {
        // Plain text, the reason followed by a space and the message, not a JSON object like the
        // message events.
        String text = reason.toString() + " " + message;
        InAppEventSink sink = InTrackFlutterPlugin.inAppSink;
        if (sink != null) {
            sink.openStream(text);
        } else {
            // Kept until a listener is registered from the Dart side.
            InTrackFlutterPlugin.pendingInAppEvent = text;
        }
    }

    @Override
    public void onMessageClick(IAMMessage message) {
        // A null message is dropped and no event is sent.
        if (message != null) {
            InTrackFlutterPlugin.dispatchMessageEvent("CLICKED", message);
        }
    }

    @Override
    public void onMessageDismiss(IAMMessage message) {
        if (message != null) {
            InTrackFlutterPlugin.dispatchMessageEvent("DISMISSED", message);
        }
    }

    @Override
    public void onMessageTrigger(IAMMessage message) {
        if (message != null) {
            InTrackFlutterPlugin.dispatchMessageEvent("TRIGGERED", message);
        }
    }
}
