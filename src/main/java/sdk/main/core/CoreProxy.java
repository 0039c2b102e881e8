/*
 * Static facade that forwards host-app calls to the shared CoreInternal instance, which covers
 * events, sessions, crashes and in-app screens, and to PushHandler and CustomChannelHandler for
 * push and custom channels. Most methods wrap the forwarded call in a try block that logs the
 * exception through the shared instance's logger and returns a neutral value such as an empty
 * string, false, 0 or -1, so SDK failures stay inside the SDK. Several getters read the shared
 * instance's config_ and context_ fields directly. displayMessage is the involved path: it logs
 * delivery, builds a synthetic id when the payload has none, routes in-app payloads away, drops
 * repeats through the shared-preference message cache, and only then hands the payload to
 * PushHandler.
 */
package sdk.main.core;

import B3.StringUtil;

import S.StringHelper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import r1.ScreenContext;

public class CoreProxy {


    /**
     * String constants naming SDK features; nothing in this class reads them.
     */
    public static class SdkFeatureNames {
        public static final String sessions = "sessions";
        public static final String events = "events";
        public static final String crashes = "crashes";
        public static final String push = "push";
        public static final String starRating = "star-rating";
        public static final String location = "location";
        public static final String apm = "apm";
        public static final String feedback = "feedback";
        public static final String users = "users";
        public static final String iam = "iam";
        public static final String attribution = "attribution";

    }

    /**
     * Provider choice that is passed through unchanged to PushHandler.init and
     * PushHandler.onTokenRefresh.
     */
    public enum MessagingProvider {
        FCM, HMS
    }


    /**
     * A failed init is logged rather than thrown, so nothing returned here tells the caller that
     * it failed; use isInitialized afterwards to check the state.
     */
    public static void init(Config config) {
        try {
            CoreInternal.sharedInstance().init(config);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in initialization, ")));
        }
    }

    public static void recordEvent(String key, Map<String,Object> segmentation) {
        try {
            CoreInternal.sharedInstance().events().recordEvent(key, segmentation);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in recording event, ")));
        }
    }

    /**
     * Passes a fresh empty segmentation map instead of null to the events module.
     */
    public static void recordEvent(String key) {
        try {
            CoreInternal.sharedInstance().events().recordEvent(key, new HashMap<>());
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in recording event, ")));
        }
    }

    public static void recordLogin(UserDetails data) {
        try {
            CoreInternal.sharedInstance().sessions().recordLogin(data);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in recording login, ")));
        }
    }

    public static void recordLogout() {
        try {
            CoreInternal.sharedInstance().sessions().recordLogout();
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in recording logout, ")));
        }
    }

    /**
     * Returns an empty string, not null, when the lookup throws; getDeviceId below follows the
     * same rule.
     */
    public static String getUserId() {
        try {
            return CoreInternal.sharedInstance().getUserId();
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in getting user id, ")));
            return "";
        }
    }

    public static String getDeviceId() {
        try {
            return CoreInternal.sharedInstance().getDeviceID();
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in getting device id, ")));
            return "";
        }
    }

    /**
     * Fixed answers with no lookup: COPPA and limited tracking are always reported as off.
     */
    public static boolean isCoppaEnabled() {
        return false;
    }

    public static boolean isTrackingLimitedEnabled() {
        return false;
    }

    /**
     * Unlike most methods here, these five screen-tracking forwards to the in-app module have no
     * try block, so any exception from the module reaches the caller.
     */
    public static void updateScreenData(String screenName, Map<String, Object> segmentation){
        CoreInternal.sharedInstance().iamModule().updateScreenData(screenName, segmentation);
    }

    public static void customNavigatedTo(String screenName){
        CoreInternal.sharedInstance().iamModule().customNavigatedTo(screenName);
    }

    public static void customNavigatedTo(String screenName, Map<String, Object> segmentation){
        CoreInternal.sharedInstance().iamModule().customNavigatedTo(screenName, segmentation);
    }

    public static void updateScreenData(Activity a, Map<String, Object> segmentation){
        CoreInternal.sharedInstance().iamModule().updateScreenData(a, segmentation);
    }

    public static void updateScreenData(ScreenContext screen, Map<String, Object> segmentation){
        CoreInternal.sharedInstance().iamModule().updateScreenData(screen, segmentation);
    }

    /**
     * The Exception and Throwable overloads both forward to the crashes module, and a failure
     * while recording is logged, never rethrown.
     */
    public static void recordHandledException(Exception exception) {
        try {
            CoreInternal.sharedInstance().crashes().recordHandledException(exception);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in recordHandledException, ")));
        }
    }

    public static void recordUnhandledException(Exception exception) {
        try {
            CoreInternal.sharedInstance().crashes().recordUnhandledException(exception);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in recordUnhandledException, ")));
        }
    }

    public static void recordHandledException(Throwable throwable) {
        try {
            CoreInternal.sharedInstance().crashes().recordHandledException(throwable);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in recordHandledException, ")));
        }
    }

    public static void recordUnhandledException(Throwable throwable) {
        try {
            CoreInternal.sharedInstance().crashes().recordUnhandledException(throwable);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in recordUnhandledException, ")));
        }
    }


    public static void updateProfile(UserDetails userDetails) {
        try {
            CoreInternal.sharedInstance().sessions().updateProfile(userDetails);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in updating profile, ")));
        }
    }

    public static String getSdkVersion() {
        return "3.0.6";
    }

    public static String getSdkName() {
        return "java-native-android";
    }

    /**
     * Reads config_ with no try block, so a failure in reaching the config propagates to the
     * caller; getAppKey behaves the same way.
     */
    public static String getAuthKey() {
        return CoreInternal.sharedInstance().config_.authKey;
    }

    public static String getAppKey() {
        return CoreInternal.sharedInstance().config_.appKey;
    }

    /**
     * Returns the device ID as the IFA value; no separate advertising identifier is looked up.
     */
    public static String getIFA() {
        return CoreInternal.sharedInstance().getDeviceID();
    }

    public static String getOS() {
        return DeviceInfo.getOS();
    }

    public static String getOSVersion() {
        return DeviceInfo.getOSVersion();
    }

    public static long getOSVersionCode() {
        return DeviceInfo.getOSVersionCode();
    }

    /**
     * A return of -1 signals that the version code could not be read through the shared context.
     */
    public static long getSDKVersionCode() {
        try {
            return DeviceInfo.getSdkVersionCode(CoreInternal.sharedInstance().context_);
        }catch (Exception e){
            return -1;
        }
    }

    /**
     * Falls back to an empty string when the app id cannot be read.
     */
    public static String getPackageName() {
        try {
            return DeviceInfo.getAppId(CoreInternal.sharedInstance().context_);
        }catch (Exception e){
            return "";
        }
    }

    /**
     * The extra intent-redirection check flag is set before PushHandler.init so it is already in
     * place when init runs; initPush below leaves the flag untouched.
     */
    public static void initNotificationService(Application app, MessagingProvider provider) {
        try {
            PushHandler.useAdditionalIntentRedirectionChecks = true;
            PushHandler.init(app, provider);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in notification service initialization, ")));
        }
    }

    public static void initPush(Application app) {
        try {
            PushHandler.init(app);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in initializing push, ")));
        }
    }

    public static void onTokenRefresh(String token) {
        try {
            PushHandler.onTokenRefresh(token);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in refreshing token, ")));
        }
    }

    /**
     * Same as the single-argument overload but tells PushHandler which provider the token belongs
     * to.
     */
    public static void onTokenRefresh(String token, MessagingProvider provider) {
        try {
            PushHandler.onTokenRefresh(token, provider);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in refreshing token, ")));
        }
    }

    /**
     * Returns true for an in-app payload, false for a repeat or on any exception, and otherwise
     * the result of PushHandler.displayMessage. The data map must be mutable, because a synthetic
     * id may be written into it.
     */
    public static Boolean displayMessage(Context context, Map<String, String> data, String id, int defaultIconId, Intent resultIntent ) {
        try {
            // cacheKey starts as the payload's own id, so payloads that carry an id are matched in
            // the cache by that id alone.
            String idMessage = data.get("id");
            String trackingId = data.get("trackingId");
            String cacheKey = idMessage;
            // The delivery log is sent before any routing or repeat check, so repeats and in-app
            // payloads are logged too.
            sendPushDeliveryLog(data);
            // Only a payload with a trackingId and no id gets a synthetic id; with neither field
            // present, cacheKey stays null and the cache step below is skipped.
            if(idMessage == null && trackingId != null){
                SharedPref sharedPref;

                // When the core is not initialized, a SharedPref built from the given context is
                // used so that the stored identity can still be read.
                if(CoreInternal.sharedInstance().isInitialized()){
                    sharedPref = CoreInternal.sharedInstance().config_.sharedPref;
                }else{
                    ModuleLog log = new ModuleLog();
                    sharedPref = new SharedPref(context, log);
                }

                // Build a synthetic push id from the tracking id and the stored user/device identity
                JSONObject customPushId = new JSONObject();
                try {
                    customPushId.put("id",  trackingId);
                    String userId = sharedPref.getPreference("intrack.user_id");
                    String deviceId = sharedPref.getPreference("ir.[Intrack].android.api.DeviceId.id");
                    String base64 = sharedPref.getPreference("ir.[Intrack].android.api.appkey");
                    // The stored app key is Base64 text; its decoded bytes are folded big-endian
                    // into an int, e.g. bytes 0x01 0x02 give (1 << 8) + 2 = 258. With more than
                    // four bytes, the earlier bytes are shifted out of the 32-bit int, so only the
                    // last four shape the result.
                    byte[] val = Base64.decode(base64, Base64.DEFAULT);
                    int x = 0;
                    for (byte b : val) {
                        x = (x << 8) + (b & 0xFF);
                    }
                    customPushId.put("productId", x);
                    // A stored user id takes precedence; the device id is sent as anonymousId only
                    // when no user id is stored.
                    if(userId != null){
                        customPushId.put("userId",  userId);
                    }else{
                        customPushId.put("anonymousId", deviceId);
                    }
                    // Base64.DEFAULT wraps lines and ends with a newline. The cache key is encoded
                    // before the timestamp is added, so a repeated delivery of the same trackingId
                    // is matched by the shown-message cache below.
                    cacheKey = Base64.encodeToString(customPushId.toString().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                    // The timestamp makes every call produce a different id.
                    customPushId.put("timestamp", UtilsTime.currentTimestampMs());
                    idMessage = Base64.encodeToString(customPushId.toString().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Writing the synthetic id back into data means the map later passed to
                // decodeMessage carries it.
                data.put("id", idMessage);
            }

            // In-app payloads bypass the message cache and notification display: their messages
            // field goes to the in-app module and the method reports true.
            if(data.containsKey("pushType") && Objects.equals(data.get("pushType"), "IN_APP")){
                CoreInternal.sharedInstance().moduleIAM.updateMessages(data.get("messages"));
                return true;
            }

            // The entry is stored as shown before PushHandler.displayMessage runs, so a later
            // delivery with the same key returns false whatever that display call returned.
            if(cacheKey != null) {
                PushAmpCacheMessage cachedMessage = SharedPref.getCachedPushMessage(cacheKey, context);
                if (cachedMessage != null && cachedMessage.getShowed()){
                    return false;
                }
                SharedPref.addCachedPushMessage(new PushAmpCacheMessage(cacheKey, true), context, true);
            }

            return PushHandler.displayMessage(context, PushHandler.decodeMessage(data), id, defaultIconId, resultIntent);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in displaying message, ")));
            return false;
        }
    }

    /**
     * Click and delivery recording both go to CustomChannelHandler.recordEvent and differ only in
     * the event type passed.
     */
    public static void recordCustomChannelClick(Context context, String data) {
        try {
            CustomChannelHandler.recordEvent(context, data, CustomChannelHandler.EventType.CLICK);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in recording CustomChannelClick, ")));
        }
    }

    public static void recordCustomChannelDelivery(Context context, String data) {
        try {
            CustomChannelHandler.recordEvent(context, data, CustomChannelHandler.EventType.DELIVERY);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in recording CustomChannelDelivery, ")));
        }
    }

    /**
     * Returns 0 when the last messaging method cannot be read.
     */
    public static int getLastMessagingMethod(Context context) {
        try {
            return PushHandler.getLastMessagingMethod(context);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in getting last messaging method, ")));
            return 0;
        }
    }

    /**
     * No try block here, so exceptions from the shared instance reach the caller.
     */
    public static long getCurrentTimeMs() {
        return CoreInternal.sharedInstance().getCurrentTimeMs();
    }

    /**
     * Activity lifecycle forwards; failures in onStart or onStop are logged and do not interrupt
     * the host activity.
     */
    public static void onStart(Activity activity) {
        try {
            CoreInternal.sharedInstance().onStart(activity);
        } catch(Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in onStart, ")));
        }
    }

    public static void onStop() {
        try {
            CoreInternal.sharedInstance().onStop();
        } catch(Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in onStop, ")));
        }
    }

    /**
     * Reports false when even the status check throws.
     */
    public static boolean isInitialized(){
        try {
            return CoreInternal.sharedInstance().isInitialized();
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e(StringUtil.appendException(e, new StringBuilder("Exception occurred in getting initialization status ")));
            return false;
        }
    }

    /**
     * Swallows every exception from both checks, so delivery logging can never stop displayMessage
     * from going on to display the message.
     */
    private static void sendPushDeliveryLog(Map<String, String> data){
        try {
            CoreInternal.sharedInstance().L.v("[Delivery Log] checking source for delivery log sending.");
            sendLogOnSilentPushInTrack(data);
            sendLogOnDebugFieldInBody(data);
        } catch (Exception ignored) {

        }
    }

    /**
     * Sends a remote log line only for payloads that Utils.isSilentPushFromInTrack accepts; any
     * other payload just gets a verbose local note.
     */
    private static void sendLogOnSilentPushInTrack(Map<String, String> data){
        if(Utils.isSilentPushFromInTrack(data)){
            CoreInternal.sharedInstance().L.v("[Delivery Log] Silent Push From Acme Detected");
            CoreInternal.sharedInstance().L.sendLog("Silent Push message received");
            CoreInternal.sharedInstance().L.v("[Delivery Log] delivery Log sent");
        }else{
            CoreInternal.sharedInstance().L.v("[Delivery Log] message is not Silent Push From Acme");
        }
    }

    /**
     * When the payload's debug flag is active, the IDs of the cached push messages are formatted
     * by Utils.adaptCacheMessage4Log, then both logged locally and sent with sendLog.
     */
    private static void sendLogOnDebugFieldInBody(Map<String, String> data){
        if(Utils.isMessageDebugActive(data)){
            CoreInternal.sharedInstance().L.v("[Delivery Log] debug key found and is true");
            String cachedPushIds = Utils.adaptCacheMessage4Log(SharedPref.getCachedPushMessages(CoreInternal.sharedInstance().context_));
            CoreInternal.sharedInstance().L.v(StringHelper.concat("[Delivery Log] cached push IDs: ", cachedPushIds));
            CoreInternal.sharedInstance().L.sendLog(StringHelper.concat("cached push IDs: ", cachedPushIds));
        }else{
            CoreInternal.sharedInstance().L.v("[Delivery Log] data does not contain `debug` or `debug: true`");
        }
    }

}
