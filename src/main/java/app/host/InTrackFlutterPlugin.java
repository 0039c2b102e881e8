/*
 * Turns calls on the intrack_flutter method channel into CoreProxy SDK calls, and pushes in-app
 * message events back through a static sink. Engine attach stores the context and the channel, and
 * activity attach stores the activity and its lifecycle. onMethodCall decodes each call's "data"
 * argument as a JSON array and then branches on the action name. Static fields hold the shared SDK
 * config, the push registrar and the in-app sink, each sink with one pending value, so a token or
 * event produced before the Dart side registers is handed over at registration. Init needs a
 * context, so the plugin must be attached to the engine before it runs.
 */
package app.host;

import app.bridge.InAppEventSink;
import app.bridge.TypedHolder;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.p_2;
import androidx.lifecycle.u_2;

import com.google.firebase.messaging.FirebaseMessaging;

import h8.m_2;

import h9.i_2;

import i9.n_2;
import i9.o_2;
import i9.q;

import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;

import ir.beltetra.android.sdk.InTrackConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import r1.z_2;

import sdk.main.core.CoreProxy;
import sdk.main.core.UserDetails;
import sdk.main.core.inappmessaging.model.message.IAMMessage;

public class InTrackFlutterPlugin implements o_2, e9.b_2, f9.a_2, DefaultLifecycleObserver {
    /**
     * Used by getDateBirthday, so a birthday string must begin with a four-digit year, a month and
     * a day separated by hyphens.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    /**
     * Static, so it outlives plugin instances and keeps settings from earlier init calls;
     * applyConfig overwrites only the keys present in the incoming JSON.
     */
    public static final InTrackConfig config = new InTrackConfig();

    /**
     * Set on engine attach and cleared on engine detach; init, askForNotificationPermission,
     * initNotificationService and the custom channel actions read it.
     */
    public Context context;
    /**
     * Non-null only between activity attach and detach; init sets the SDK application from it only
     * when it is present.
     */
    public Activity activity;
    public p_2 lifecycle;
    /**
     * Replaced by each registerForNotification call, so only the newest registrar receives tokens.
     */
    public static TypedHolder pushRegistrar = null;
    /**
     * A token waiting for a registrar; registerForNotification hands it over once and then clears
     * it.
     */
    public static String pendingToken = null;
    /**
     * Target for in-app events from both dispatchMessageEvent and InAppMessageForwarder.onError;
     * each registerInAppListener call replaces it.
     */
    public static InAppEventSink inAppSink = null;
    /**
     * Holds one event only, so when several arrive before a listener exists, each overwrites the
     * last and only the latest is replayed.
     */
    public static String pendingInAppEvent = null;
    public q channel;

    /**
     * Copies the message getters into a map, nests it under "message" beside the event type,
     * serialises the result and sends the text to the sink or parks it. A click, for example,
     * yields {"type":"CLICKED","message":{"id":...,"title":...}}, and key order is not fixed
     * because both maps are HashMaps. Callers must pass a non-null message; the forwarder filters
     * out nulls first.
     */
    public static void dispatchMessageEvent(String type, IAMMessage message) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("id", message.getId());
        map.put("communicationId", message.getCommunicationId());
        map.put("layout", message.getLayout());
        map.put("title", message.getTitle());
        map.put("description", message.getDescription());
        map.put("image", message.getImage());
        map.put("backgroundImage", message.getBackgroundImage());
        map.put("primaryButtonLabel", message.getPrimaryButtonLabel());
        map.put("primaryButtonOnClick", message.getPrimaryButtonOnClick());
        map.put("secondaryButtonLabel", message.getSecondaryButtonLabel());
        map.put("secondaryButtonOnClick", message.getSecondaryButtonOnClick());

        HashMap<String, Object> event = new HashMap<>();
        event.put("type", type);
        event.put("message", map);

        String text = new JSONObject(event).toString();
        // Read once into a local so the null check and the send use the same sink even if a
        // registration replaces the field in between.
        InAppEventSink sink = inAppSink;
        if (sink != null) {
            sink.openStream(text);
        } else {
            // Kept until a listener is registered from the Dart side.
            pendingInAppEvent = text;
        }
    }

    /**
     * Copies recognised keys from the init JSON into the static config, and an absent key leaves
     * the earlier value. A key holding the wrong type throws JSONException, which onMethodCall
     * reports as "init failed".
     */
    public static void applyConfig(JSONObject config2) throws JSONException {
        if (config2.has("appKey")) {
            config.setAppKey(config2.getString("appKey"));
        }
        if (config2.has("authKey")) {
            config.setAuthKey(config2.getString("authKey"));
        }
        if (config2.has("loggingEnabled")) {
            config.setLoggingEnabled(config2.getBoolean("loggingEnabled"));
        }
        if (config2.has("loggingEnabled")) {
            config.setLoggingEnabled(config2.getBoolean("loggingEnabled"));
        }
        if (config2.has("collectAdvertisingId")) {
            config.seCollectAdvertisingId(config2.getBoolean("collectAdvertisingId"));
        }
        // Only a true value turns crash reporting on; false or a missing key leaves the config
        // unchanged.
        if (config2.has("enableUnhandledCrashReporting") && config2.getBoolean("enableUnhandledCrashReporting")) {
            config.enableCrashReporting();
        }
        // The auto-tracking and storage-size keys are read only inside this block, so they have no
        // effect unless inAppMessaging is true.
        if (config2.has("inAppMessaging") && config2.getBoolean("inAppMessaging")) {
            // Auto-tracking stays on when the key is absent.
            boolean enableAutomaticInAppTracking = true;
            if (config2.has("inAppAutoTracking")) {
                enableAutomaticInAppTracking = config2.getBoolean("inAppAutoTracking");
            }
            if (config2.has("sdkLocalStorageMaxFileSize")) {
                config.setSDKLocalStorageMaxFileSize(config2.getDouble("sdkLocalStorageMaxFileSize"));
            }
            // Routes the SDK's in-app callbacks to InAppMessageForwarder, which feeds the same
            // sink and pending slot as dispatchMessageEvent.
            config.setInAppListener(new InAppMessageForwarder());
            config.enableInAppMessaging(enableAutomaticInAppTracking, true);
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(final f9.b_2 binding) {
        // Replaces the stored activity and lifecycle with those of the new binding after a
        // configuration change.
        onAttachedToActivity(binding);
    }

    @Override
    public void onAttachedToEngine(e9.a_2 flutterPluginBinding) {
        this.context = flutterPluginBinding.a;
        this.channel = new q(flutterPluginBinding.c, "intrack_flutter");
        this.channel.b(this);
    }

    @Override
    public void onAttachedToActivity(final f9.b_2 binding) {
        M7.c_2 flutterBinding = (M7.c_2) binding;

        activity = (z_2) flutterBinding.b;

        HiddenLifecycleReference reference = (HiddenLifecycleReference) flutterBinding.e;
        lifecycle = reference.getLifecycle();
        lifecycle.a(this);
    }

    /**
     * Reads the action name and the "data" argument, a JSON string holding an array of positional
     * values, then runs one branch per action. Any JSONException from parsing, or from a missing
     * or mistyped entry, ends in the catch below, which reports the action name plus " failed"
     * with the exception text.
     */
    @Override
    public void onMethodCall(n_2 call, i9.p_2 result) {
        String action = call.a;
        String jsonString = call.a("data");
        try {
            // A call without data becomes an empty array, so actions that need entries fail
            // through JSONException; init with no data, for example, fails at getJSONObject(0) and
            // reports "init failed".
            if (jsonString == null) jsonString = "[]";
            JSONArray jsonArray = new JSONArray(jsonString);

            if ("init".equals(action)) {
                // Precondition: onAttachedToEngine must have run first.
                if (context == null) {
                    ((i_2) result).c("init Failed", "valid context is required in InTrack init, but was provided 'null'", null);
                    return;
                }
                JSONObject config2 = jsonArray.getJSONObject(0);
                // The context, the applied settings and the internal data all go into the config
                // before CoreProxy.init, so init sees the complete config.
                config.setContext(context);
                applyConfig(config2);
                config.setInternalData("dart-flutterb-android", "3.0.6");
                Activity activity1 = activity;
                // With no attached activity, the SDK application keeps whatever value the config
                // held before.
                if (activity1 != null) {
                    config.setApplication(activity1.getApplication());
                }
                CoreProxy.init(config);
                CoreProxy.onStart(activity);
                ((i_2) result).a("initialized!");
            } else if ("isInitialized".equals(action)) {
                if (CoreProxy.isInitialized()) {
                    ((i_2) result).a("true");
                } else {
                    ((i_2) result).a("false");
                }
            } else {
                if ("recordLogin".equals(action)) {
                    JSONObject userJson = jsonArray.getJSONObject(0);
                    // Built from the whole user JSON; the birthday is then parsed separately into
                    // a Date.
                    UserDetails userDetails = new ir.beltetra.android.sdk.UserDetails(userJson);
                    if (userJson.has("birthday")) {
                        String birthday = userJson.getString("birthday");
                        // An unparseable birthday becomes null instead of failing the call.
                        userDetails.birthday = getDateBirthday(birthday);
                    }
                    CoreProxy.recordLogin(userDetails);
                    ((i_2) result).a("recordLogin success");
                } else if ("updateProfile".equals(action)) {
                    JSONObject userJson = jsonArray.getJSONObject(0);
                    UserDetails userDetails = new ir.beltetra.android.sdk.UserDetails(userJson);
                    if (userJson.has("birthday")) {
                        String birthday = userJson.getString("birthday");
                        userDetails.birthday = getDateBirthday(birthday);
                    }
                    CoreProxy.updateProfile(userDetails);
                    ((i_2) result).a("updateProfile success");
                } else if ("logout".equals(action)) {
                    CoreProxy.recordLogout();
                    ((i_2) result).a("logout success");
                } else if ("logException".equals(action)) {
                    // Expects [message, isFatal]. The exception is created here, so its stack
                    // trace points at this method, not at the Dart caller.
                    String message1 = jsonArray.getString(0);
                    boolean isFatal = jsonArray.getBoolean(1);
                    Exception e = new Exception(message1);
                    if (isFatal) {
                        CoreProxy.recordUnhandledException(e);
                    } else {
                        CoreProxy.recordHandledException(e);
                    }
                    ((i_2) result).a("logException success!");
                } else if ("askForNotificationPermission".equals(action)) {
                    // The activity supplies the application for push init and the context is used
                    // to build the channel, so both are checked before any work starts.
                    if (activity == null) {
                        ((i_2) result).c("askForNotificationPermission Failed", "Activity is null", null);
                        return;
                    } else if (context == null) {
                        ((i_2) result).c("askForNotificationPermission Failed", "valid context is required in InTrack askForNotificationPermission, but was provided 'null'", null);
                        return;
                    } else {
                        // Builds the channel first; on versions below Android O this step does
                        // nothing.
                        createNotificationChannel();
                        CoreProxy.initPush(activity.getApplication());
                        u7.f_2.j(context);
                        FirebaseMessaging firebaseMessaging = FirebaseMessaging.c();
                        y6.i_2 callback = new y6.i_2();
                        firebaseMessaging.f.execute(new m_2(firebaseMessaging, callback, 0));
                        callback.a.j(new S6.e_2(1));
                        ((i_2) result).a(" askForNotificationPermission!");
                    }
                } else if ("registerForNotification".equals(action)) {
                    i_2 methodResult = (i_2) result;
                    // The result is handed to the holder instead of being used in this branch, and
                    // each new call replaces the static registrar.
                    pushRegistrar = new TypedHolder(this, methodResult, 1);
                    String token = pendingToken;
                    // A token that arrived before registration is delivered once and then cleared,
                    // so a later registrar does not get it again.
                    if (token != null) {
                        pushRegistrar.runOnMainThread(token);
                        pendingToken = null;
                    }
                } else if ("displayMessage".equals(action)) {
                    JSONObject messageJson = jsonArray.getJSONObject(0);
                    String messageData = jsonArray.getString(1);
                    // An empty object takes the error branch.
                    if (messageJson != null && messageJson.length() > 0) {
                        DisplayMessageTask task = new DisplayMessageTask(this, messageJson, messageData, 0);
                        // Runs on a separate thread, so the reply below goes out before the task
                        // finishes and says nothing about its outcome.
                        new Thread(task).start();
                        ((i_2) result).a("recordIndirectAttribution: success");
                    } else {
                        ((i_2) result).c("iaAttributionFailed", "recordIndirectAttribution: failure, no attribution values provided", null);
                    }
                } else if ("initNotificationService".equals(action)) {
                    // Needs the context from engine attach; the application context is cast to
                    // Application for push init.
                    CoreProxy.initPush((Application) context.getApplicationContext());
                    ((i_2) result).a("initNotificationService: success");
                } else if ("onTokenRefresh".equals(action)) {
                    CoreProxy.onTokenRefresh(jsonArray.getString(0));
                    ((i_2) result).a("onTokenRefresh: success");
                } else if ("recordEvent".equals(action)) {
                    if (jsonArray.length() == 0) {
                        ((i_2) result).c("recordEvent failed", "inTrack eventName is required!", jsonArray);
                        return;
                    }

                    // Expects [eventName, key1, value1, key2, value2, ...].
                    String eventName = jsonArray.getString(0);
                    // Remaining entries are key/value pairs.
                    HashMap<String, Object> params = new HashMap<>();
                    if (jsonArray.length() > 1) {
                        // Trailing entries are read in pairs:
                        // ["purchase","price",10,"currency","USD"] yields {price=10,
                        // currency=USD}. An odd count such as ["purchase","price"] makes get(2)
                        // throw JSONException, and a repeated key keeps its last value.
                        for (int i = 1; i < jsonArray.length(); i += 2) {
                            params.put(jsonArray.getString(i), jsonArray.get(i + 1));
                        }
                    }

                    CoreProxy.recordEvent(eventName, params);
                    ((i_2) result).a("recordEvent for: " + eventName);
                } else if ("recordNavigation".equals(action)) {
                    if (jsonArray.length() == 0) {
                        ((i_2) result).c("recordNavigation failed", "screenName is required!", jsonArray);
                        return;
                    }

                    // Same layout as recordEvent: the screen name comes first, followed by
                    // key/value pairs.
                    String screenName = jsonArray.getString(0);
                    HashMap<String, Object> params = new HashMap<>();
                    if (jsonArray.length() > 1) {
                        for (int i = 1; i < jsonArray.length(); i += 2) {
                            params.put(jsonArray.getString(i), jsonArray.get(i + 1));
                        }
                    }

                    CoreProxy.customNavigatedTo(screenName, params);
                    ((i_2) result).a("recordNavigation for: " + screenName);
                } else if ("registerInAppListener".equals(action)) {
                    i_2 methodResult = (i_2) result;
                    inAppSink = new InAppEventSink(this, methodResult, 1);
                    if (pendingInAppEvent != null) {
                        inAppSink.openStream(pendingInAppEvent);
                        pendingInAppEvent = null;
                    }
                } else if ("getDeviceId".equals(action)) {
                    String deviceId = CoreProxy.getDeviceId();
                    ((i_2) result).a(deviceId);
                } else if ("getUserId".equals(action)) {
                    String userId = CoreProxy.getUserId();
                    ((i_2) result).a(userId);
                } else if ("getLastMessagingMethod".equals(action)) {
                    int lastMessagingMethod = CoreProxy.getLastMessagingMethod(context);
                    // A value of -1 is answered with null.
                    if (lastMessagingMethod != -1) {
                        Integer value = lastMessagingMethod;
                        ((i_2) result).a(value);
                    } else {
                        ((i_2) result).a(null);
                    }
                } else if ("updateScreenData".equals(action)) {
                    if (jsonArray.length() == 0) {
                        ((i_2) result).c("updateScreenData failed", "customScreen or screenData is required!", jsonArray);
                        return;
                    }

                    // The first entry is the custom screen name passed to updateScreenData, and
                    // pairs follow as in recordEvent.
                    String eventName = jsonArray.getString(0);
                    HashMap<String, Object> params = new HashMap<>();
                    if (jsonArray.length() > 1) {
                        for (int i = 1; i < jsonArray.length(); i += 2) {
                            params.put(jsonArray.getString(i), jsonArray.get(i + 1));
                        }
                    }

                    CoreProxy.updateScreenData(eventName, params);
                    ((i_2) result).a("updateScreenData for: " + eventName);
                } else if ("recordCustomChannelDelivery".equals(action)) {
                    // Both custom channel actions take a single string entry and use the context
                    // stored on engine attach.
                    String data = jsonArray.getString(0);
                    CoreProxy.recordCustomChannelDelivery(context, data);
                    ((i_2) result).a("recordCustomChannelDelivery: " + data);
                } else if ("recordCustomChannelClick".equals(action)) {
                    String data = jsonArray.getString(0);
                    CoreProxy.recordCustomChannelClick(context, data);
                    ((i_2) result).a("recordCustomChannelClick: " + data);
                } else {
                    ((i_2) result).b();
                }
            }
        } catch (JSONException e) {
            ((i_2) result).c(action + " failed", e.toString(), null);
        }
    }

    /**
     * Returns null for text that cannot be parsed. SimpleDateFormat is lenient by default and
     * parses only a leading match, so characters after the date are ignored.
     */
    private Date getDateBirthday(String text) {
        Date res = null;
        try {
            res = dateFormat.parse(text);
        } catch (ParseException ignored) {
        }
        return res;
    }

    /**
     * On Android O and above, creates a high-importance channel whose id, name and description
     * start from the defaults below and can be overridden by the application's manifest metadata.
     */
    private void createNotificationChannel() {
        String channelId = "ir.beltetra.android.sdk.InTrackPush.CHANNEL_ID";
        CharSequence channelName = "Default Channel";
        String description = "Default Description";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA
                );
                Bundle bundle = ai.metaData;
                if (bundle != null) {
                    // Each value falls back to its default when its key is missing from the
                    // metadata bundle.
                    channelId = bundle.getString("ir.beltetra.sdk.default_notification_channel_id", channelId);
                    channelName = bundle.getString("ir.beltetra.sdk.default_notification_channel_name", (String) channelName);
                    description = bundle.getString("ir.beltetra.sdk.default_notification_channel_description", description);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // The defaults are kept and the channel is still created.
                e.printStackTrace();
            }
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotificationManager != null) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(description);
                mNotificationManager.createNotificationChannel(notificationChannel);

            }
        }
    }

    /**
     * The lifecycle callbacks are empty; no lifecycle event changes the plugin's state.
     */
    @Override
    public void onCreate(u_2 owner) {

    }

    @Override
    public void onStart(u_2 owner) {

    }

    @Override
    public void onResume(u_2 owner) {

    }

    @Override
    public void onPause(u_2 owner) {

    }

    @Override
    public void onStop(u_2 owner) {

    }

    @Override
    public void onDestroy(u_2 owner) {

    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change clears the activity and lifecycle just as a full detach does;
        // onReattachedToActivityForConfigChanges sets them again.
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromEngine(e9.a_2 binding) {
        // Until the plugin is attached again, init reports an error because it checks for this
        // field.
        context = null;
        // Checked so that detaching without a prior attach does not throw.
        if (channel != null) {
            channel.b(null);
        }

        channel = null;
    }

    @Override
    public void onDetachedFromActivity() {
        // Checked because detach can run before any attach, while lifecycle is still null.
        if (lifecycle != null) {
            lifecycle.b(this);
        }

        // After this, init skips setting the application and askForNotificationPermission reports
        // "Activity is null".
        activity = null;
    }
}
