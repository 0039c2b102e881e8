/*
 * Turns incoming push payloads into Android notifications, reports delivery, received, dismissed
 * and rejected events, and keeps the push token current for the FCM or HMS provider. init must run
 * first: it resolves the provider (falling back when a provider's classes are missing), stores the
 * messaging mode, registers lifecycle callbacks that track the started activity, schedules or
 * cancels the periodic worker, and starts a background token refresh when one is due.
 * displayMessage stores the channel, sends delivery and received events, then hands off to
 * displayNotification, which checks consent, registers the consent receiver once, builds the
 * notification and posts it. Timer messages are instead handed to TimerNotificationService. The
 * static fields hold process-wide state shared by all these paths.
 */
package sdk.main.core;

import B3.E_2;
import B3.F_2;
import B3.G_2;
import B3.m_2;
import B3.z_2;

import C3.t_2;

import D9.o_2;

import K3.p_2;

import L0.n_2;

import L3.g_2;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdk.main.core.pushmessaging.CountDownType;
import sdk.main.core.pushmessaging.NotificationUtils;
import sdk.main.core.pushmessaging.PushMessage;
import sdk.main.core.pushmessaging.TimerNotificationService;
import sdk.main.core.pushmessaging.TimerTemplate;

import y6.h_2;

@SuppressWarnings("unused")
public class PushHandler {

    /**
     * Provider class names are only probed through reflection (reflectiveClassExists and
     * reflectiveCall), so the app runs with either push dependency, both, or neither on the class
     * path.
     */
    static final String FIREBASE_MESSAGING_CLASS = "com.google.firebase.messaging.FirebaseMessaging";
    static final String FIREBASE_INSTANCEID_CLASS = "com.google.firebase.iid.FirebaseInstanceId";
    static final String HUAWEI_MESSAGING_CLASS = "com.huawei.hms.push.HmsMessageService";
    static final String HUAWEI_INSTANCEID_CLASS = "com.huawei.hms.aaid.HmsInstanceId";
    static final String HUAWEI_CONFIG_CLASS = "com.huawei.agconnect.config.AGConnectServicesConfig";
    /**
     * The package name plus this suffix forms the permission that a sender of the consent
     * broadcast must hold for initializeConsentReceiver's receiver to get it.
     */
    public static final String INTRACK_BROADCAST_PERMISSION_POSTFIX = ".PushHandler.BROADCAST_PERMISSION";
    /**
     * Id of the temporary high-importance channel that createWorker creates or deletes;
     * updatePushChannel never stores it as the latest channel.
     */
    protected static final String PUSH_AMP_CHANNEL_ID ="INT_TMP_MARKETING_AMPLIFIER";
    /**
     * Extra keys all begin with the fixed prefix from packagePrefixBasedOnFlavor().
     */
    public static final String EXTRA_ACTION_INDEX = m_2.p(new StringBuilder(), packagePrefixBasedOnFlavor(), ".android.sdk.PushHandler.Action");
    public static final String EXTRA_MESSAGE = m_2.p(new StringBuilder(), packagePrefixBasedOnFlavor(), ".android.sdk.PushHandler.message");
    public static final String EXTRA_INTENT = m_2.p(new StringBuilder(), packagePrefixBasedOnFlavor(), ".android.sdk.PushHandler.intent");
    protected static final String DEFAULT_PUSH_ICON_META = m_2.p(new StringBuilder(), packagePrefixBasedOnFlavor(), ".sdk.default_notification_icon");
    public static final String SECURE_NOTIFICATION_BROADCAST = "ir.beltetra.android.sdk.PushHandler.SECURE_NOTIFICATION_BROADCAST";

    /**
     * Set once by init; the null check there keeps repeated init calls from registering a second
     * set of callbacks.
     */
    private static Application.ActivityLifecycleCallbacks callbacks = null;
    /**
     * Most recently started activity, cleared only when that same activity stops.
     */
    private static Activity activity = null;
    /**
     * Written by init before its class-path checks, so it can hold a value even when init returns
     * early; read by getToken, refreshTokenIfDue and the consent receiver.
     */
    private static CoreProxy.MessagingProvider provider = null;
    /**
     * Applied to every notification built by buildNotificationBuilder when non-null.
     */
    static Integer notificationAccentColor = null;
    public static boolean useAdditionalIntentRedirectionChecks = false;
    /**
     * Assigned before registerReceiver is called, so a failed registration is not retried on later
     * calls.
     */
    private static BroadcastReceiver consentReceiver = null;

    /**
     * Compares the stored next-refresh time with now and, if it has passed, fetches a token and
     * reports it. The next due time is stored only after a non-empty token, so a failed fetch is
     * retried on the next init. Example: with a due time of day 0 and now day 3, the token is
     * refreshed and the next due time becomes day 17. All exceptions are swallowed because this
     * runs on a bare background thread started by init.
     */
    private static void refreshTokenIfDue(Application application) {
        try {
            final long dueTime = SharedPref.getNextPushTokenDate(application);
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            if (new Date(dueTime).before(cal.getTime())) {
                final String token = getToken(application, provider);
                if (token != null && !"".equals(token)) {
                    onTokenRefresh(token, provider);
                    // The 14 days are added to the current time, not to the old due time.
                    cal.add(Calendar.DATE, 14);
                    SharedPref.setNextPushTokenDate(cal.getTimeInMillis(), application);
                }
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * On API levels above 24, a user-level block on notifications counts as a rejection: the event
     * is recorded and false returned. On lower levels this always returns true.
     */
    private static boolean areNotificationsEnabled(Context context, NotificationManager nm, PushMessage message) {
        if (Build.VERSION.SDK_INT > 24 && !nm.areNotificationsEnabled()) {
            recordPushRejectionEvent(context, message);
            return false;
        }

        return true;
    }


    /**
     * Schedules a cancel on the main looper after the message's auto-dismiss seconds; null or -1
     * means the notification stays. Example: 30 gives a delay of 30000 ms.
     */
    private static void autoDismissStickyNotification(PushMessage message, NotificationManager nm) {
        if (message.getAutoDismissDuration() == null || message.getAutoDismissDuration() == -1)
            return;

        long delay = message.getAutoDismissDuration() * 1000;

        Handler handler = new Handler(Looper.getMainLooper());

        // The cancel uses message.hashCode(), the same id displayNotification posts with, so both
        // must keep using that id.
        Runnable deferredAction = () -> cancelStickyNotification(nm, message);

        handler.postDelayed(deferredAction, delay);
    }

    private static void cancelStickyNotification(NotificationManager nm, PushMessage message) {
        nm.cancel(message.hashCode());
    }

    /**
     * Returns null only for TIMER messages whose template is missing or whose duration is not
     * positive; displayNotification treats null as failure. A TIMER message with a valid template
     * starts the timer service here and still returns a builder. The channel id is passed only on
     * API 26 and up. Click action and buttons receive message.hashCode(), the id used to post and
     * cancel.
     */
    private static n_2 buildNotificationBuilder(Context context, String channelId, int icon, PushMessage message, Intent intent) {
        n_2 builder;
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new n_2(context, channelId);
        } else {
            builder = new n_2(context, null);
        }
        builder.d(Notification.FLAG_AUTO_CANCEL, true);
        builder.H.icon = icon;
        builder.H.tickerText = n_2.c(message.getMessage());
        builder.e = n_2.c(message.getTitle());
        builder.f = n_2.c(message.getMessage());

        // FLAG_ONGOING_EVENT keeps sticky notifications from being swiped away;
        // autoDismissStickyNotification can still cancel them.
        if (message.getSticky()) {
            builder.d(Notification.FLAG_ONGOING_EVENT, true);
        }

        switch (message.getType()) {
            case TEXT:
                L0.m_2 style = new L0.m_2(0);
                style.f = n_2.c(message.getMessage());
                style.b = n_2.c(message.getTitle());
                builder.g(style);
                break;
            // Duration is checked here before the service starts. An END_TIME already in the past
            // gives zero or less, so no notification is built.
            case TIMER:
                TimerTemplate timer = message.getTimerTemplate();
                if (timer != null) {
                    long duration = configureTimerDuration(timer);
                    if (duration <= 0) {
                        CoreInternal.sharedInstance().L.e("[PushHandler] Timer notification skipped: duration is <= 0.");
                        return null;
                    }
                    buildTimerNotification(context, message, channelId, icon, intent);
                } else {
                    CoreInternal.sharedInstance().L.e("[PushHandler] Timer notification skipped: template is null.");
                    return null;
                }
                break;
            case BANNER:
                handleNotificationMedia(builder, message);
                break;
            // Types other than TEXT, TIMER and BANNER keep the title but have their body replaced
            // by a fixed text.
            default:
                builder.f = n_2.c("Unsupported message type");
        }

        if (notificationAccentColor != null) {
            builder.z = notificationAccentColor;
        }

        NotificationUtils notificationUtils = NotificationUtils.INSTANCE;
        notificationUtils.setNotificationClickAction(context, builder, message, message.hashCode(),intent);
        notificationUtils.setNotificationButtons(context, builder, message, message.hashCode(),intent);
        return builder;
    }

    /**
     * Packs the message, its hashCode id, click intent, icon, channel and duration into extras for
     * TimerNotificationService; timer_duration and progress_duration get the same value. Returns
     * without action when the template or its type is null. Without FOREGROUND_SERVICE_SPECIAL_USE
     * no service starts, and no timer notification appears.
     */
    private static void buildTimerNotification(Context context, PushMessage message, String channelId, int icon, Intent intent) {
        TimerTemplate timerTemplate = message.getTimerTemplate();
        if (timerTemplate == null || timerTemplate.getType() == null) return;

        long duration = configureTimerDuration(timerTemplate);
        Intent serviceIntent = new Intent(context, TimerNotificationService.class)
                .putExtra("notification", message)
                .putExtra("notification_id", message.hashCode())
                .putExtra("notification_intent", intent)
                .putExtra("small_icon", icon)
                .putExtra("channel_id", channelId)
                .putExtra("timer_duration", duration)
                .putExtra("progress_duration", duration);
        if (PermissionUtilsKt.hasSelfPermission(context, Manifest.permission.FOREGROUND_SERVICE_SPECIAL_USE)) {
            // startForegroundService exists only from API 26; older levels use a plain
            // startService.
            if (Build.VERSION.SDK_INT >= 26) {
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
    }

    /**
     * Sends a GET whose query carries the value passed in, which is the message id from
     * sendDeliveryEvent. Failures are only logged, and the connection is disconnected in every
     * case. Runs on the executor thread, not the caller's.
     */
    private static void reportDeliveryEvent(String token) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL("https://api.pushsdk.example/api/sdk/track/delivered?token=" + token);
            urlConnection = (HttpURLConnection) url.openConnection();
            // getResponseCode makes the connection and sends the request; openConnection alone
            // sends nothing.
            int responseCode = urlConnection.getResponseCode();
            CoreInternal.sharedInstance().L.d("[PushHandler, sendDeliveryEvent]  Delivery Event sent. Response code: " + responseCode);
        } catch (Exception e) {
            CoreInternal.sharedInstance().L.e("[PushHandler, sendDeliveryEvent] Failed to send delivery event.", e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Returns the timer length in milliseconds. DURATION converts seconds, for example 90 to
     * 90000, with a null duration giving 0. END_TIME asks UtilsTime for the remaining
     * milliseconds. Any other countdown type gives 0, which callers treat as "skip".
     */
    private static long configureTimerDuration(TimerTemplate timer) {
        long duration = 0;

        if (CountDownType.DURATION.equals(timer.getCountDownType())) {
            duration = timer.getDuration() != null ? timer.getDuration() * 1000L : 0;
        } else if (CountDownType.END_TIME.equals(timer.getCountDownType())) {
            duration = UtilsTime.calculateRemainingTimeInMillis(timer.getEndTime());
        }

        return duration;
    }
    /**
     * Does nothing below API 26. Creates the temporary amplifier channel while no push channel has
     * been stored yet, and deletes it once one has. It then reads the worker frequency in minutes
     * and the enable flag from dynamic config. When enabled, it builds a request with that
     * interval under the name coreIntKPushAmpWorker; otherwise that name is passed to
     * workScheduler.U. Every exception is caught and logged.
     */
    private static void createWorker(final Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        try {
            if (SharedPref.getLatestPushChannel(context) == null) {

                CharSequence notiName = "Marketing Amplifier";
                String notiDescription = "this is a temporary channel for amplification push performance";
                int notiImportance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notiChannel = new NotificationChannel(PUSH_AMP_CHANNEL_ID, notiName, notiImportance);
                notiChannel.setDescription(notiDescription);
                NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(NotificationManager.class);
                mNotificationManager.createNotificationChannel(notiChannel);
            }else {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.deleteNotificationChannel(PUSH_AMP_CHANNEL_ID);
            }
            // A missing pushAmpWorkerFrequency value makes longValue throw, and the catch then
            // skips both the enable and disable branches.
            Integer frequencyInteger = (Integer) CoreInternal.sharedInstance().moduleDynamicConfig.getValue("pushAmpWorkerFrequency");
            long frequency = frequencyInteger.longValue();
            Boolean isEnable = (Boolean) CoreInternal.sharedInstance().moduleDynamicConfig.getValue("pushAmpIsEnable");
            t_2 workScheduler = F_2.s(context);
            // A missing enable flag counts as disabled.
            if (isEnable != null && isEnable) {
                int initialFlag = g_2.b;
                LinkedHashSet triggers = new LinkedHashSet<>();
                g_2 networkRequest = new g_2(null);
                Set triggerSet = o_2.o0(triggers);
                B3.d_2 constraints = new B3.d_2(networkRequest, 2, false, false, true, false, -1L, -1L, triggerSet);
                Duration interval = Duration.ofMinutes(frequency);
                G_2 requestBuilder = new z_2(interval);
                ((p_2) requestBuilder.b).j_2 = constraints;
                List requests = Collections.singletonList((E_2) requestBuilder.b());
                new C3.o_2(workScheduler, "coreIntKPushAmpWorker", 1, requests, 0).P();
            } else {
                workScheduler.U("coreIntKPushAmpWorker");
            }
        } catch (Exception ex) {
            CoreInternal.sharedInstance().L.e("couldn't run push amp work", (Throwable) ex);
        }
    }


    /**
     * Payloads without an id decode to null, so callers treat them as non-push data.
     */
    public static PushMessage decodeMessage(Map<String, String> json) {
        final PushMessage msg = new ModulePush.MessageImpl(json);
        if (msg.getId() == null) {
            return null;
        } else {
            return msg;
        }
    }

    /**
     * A map that decodes to null reaches displayMessage as null, which logs and returns null.
     */
    public static Boolean displayMessage(Context activity, Map<String, String> message, final String channelId, int smallIconId, Intent nonDefaultIntent) {
        return displayMessage(activity, decodeMessage(message), channelId, smallIconId, nonDefaultIntent);
    }
    /**
     * Returns null when push consent is missing, as distinct from false. Returns false when there
     * is no notification manager, notifications are blocked, or the builder comes back null.
     * Otherwise it returns true, also for TIMER messages and when POST_NOTIFICATIONS is not
     * granted.
     */
    public static Boolean displayNotification(Context activity, PushMessage message, String channelId, int smallIconId, Intent nonDefaultIntent) {
        boolean pushConsent = getPushConsent(activity);
        if (!pushConsent) {
            return null;
        }
        // The consent receiver is registered only once a consenting display has happened.
        initializeConsentReceiver(activity);

        isValidMessage(message);
        CoreInternal.sharedInstance().L.d("[PushHandler, displayNotification] Displaying push notification, additional intent provided:[" + (nonDefaultIntent != null) + "]");

        NotificationManager nm = getNotificationManager(activity);
        if (nm == null) {
            return false;
        } else if (!areNotificationsEnabled(activity, nm, message)) {
            return false;
        }

        n_2 notif = buildNotificationBuilder(activity, channelId, smallIconId, message, nonDefaultIntent);
        if (notif == null) {
            return false;
        }

        // "default" selects the system default sound; any other value is parsed as a sound Uri.
        if (message.getSound() != null) {
            if (message.getSound().equals("default")) {
                notif.H.defaults = Notification.DEFAULT_SOUND;
            } else {
                notif.f(Uri.parse(message.getSound()));
            }
        }

        handleNotificationMedia(notif, message);

        if (message.getAutoDismissDuration() != null && message.getAutoDismissDuration() != -1) {
            autoDismissStickyNotification(message, nm);
        }

        // TIMER notifications are posted by TimerNotificationService, so they are not posted here.
        // Without POST_NOTIFICATIONS nothing is posted, yet the method still returns true.
        if(!"TIMER".equals(message.getType().name()) && PermissionUtilsKt.hasSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)) {
            nm.notify(message.hashCode(), notif.b());
        }

        return true;
    }

    /**
     * Calls FirebaseMessaging.getInstance().getToken() through reflection and passes the result to
     * a6.g_2.e. Any exception switches to FirebaseInstanceId.getInstance().getToken(). If that
     * also fails, it logs and returns null.
     */
    private static String getFcmToken() {
        String token;
        try {
            Object tempObject = UtilsMessaging.reflectiveCall(FIREBASE_MESSAGING_CLASS, null, "getInstance");
            tempObject = UtilsMessaging.reflectiveCall(FIREBASE_MESSAGING_CLASS, tempObject, "getToken");
            token = (String) a6.g_2.e((h_2) tempObject);
        } catch (Exception ignore) {
            try {
                // fall back to the older FirebaseInstanceId API
                Object tempObject = UtilsMessaging.reflectiveCall(FIREBASE_INSTANCEID_CLASS, null, "getInstance");
                token = (String) UtilsMessaging.reflectiveCall(FIREBASE_INSTANCEID_CLASS, tempObject, "getToken");
            } catch (Throwable t) {
                CoreInternal.sharedInstance().L.e("[PushHandler, getToken] Couldn't get token for [PushSdk] FCM", t);
                return null;
            }
        }
        return token;
    }

    /**
     * Reads client/app_id from the Huawei config built from the context, then asks HmsInstanceId
     * for a token with that id and the "HCM" scope. A missing config, app id or instance returns
     * null with a log. Throwable is caught so that missing Huawei classes do not crash the caller.
     */
    private static String getHmsToken(Context context) {
        try {
            //get app id
            Object tempObject = UtilsMessaging.reflectiveCallStrict(HUAWEI_CONFIG_CLASS, null, "fromContext", context, Context.class);
            if (tempObject == null) {
                CoreInternal.sharedInstance().L.e("No Huawei Config");
                return null;
            } else {
                Object appId = UtilsMessaging.reflectiveCall(HUAWEI_CONFIG_CLASS, tempObject, "getString", "client/app_id");

                if (appId == null || "".equals(appId)) {
                    CoreInternal.sharedInstance().L.e("No Huawei app id in config");
                    return null;
                } else {
                    tempObject = UtilsMessaging.reflectiveCallStrict(HUAWEI_INSTANCEID_CLASS, null, "getInstance", context, Context.class);
                    if (tempObject == null) {
                        CoreInternal.sharedInstance().L.e("No Huawei instance id class");
                        return null;
                    }
                    return (String) UtilsMessaging.reflectiveCall(HUAWEI_INSTANCEID_CLASS, tempObject, "getToken", appId, "HCM");
                }
            }
        } catch (Throwable t) {
            CoreInternal.sharedInstance().L.e("[PushHandler, getToken] Couldn't get token for [PushSdk] Huawei Push Kit", t);
            return null;
        }
    }

    /**
     * Returns the cached mode; init stores 1.
     */
    public static int getLastMessagingMethod(Context context) {
        return SharedPref.getLastMessagingMode(context);
    }

    private static NotificationManager getNotificationManager(Context activity) {
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            CoreInternal.sharedInstance().L.w("[PushHandler, displayNotification] Notification manager is 'null'");
        }
        return nm;
    }

    /**
     * Before the core is initialized, consent comes from SharedPref, which needs a context. Once
     * the core is initialized, or when context is null, the core's "push" consent is used.
     * onTokenRefresh passes null, but only after its own initialization check.
     */
    public static boolean getPushConsent(Context context) {
        boolean pushConsent;
        if (!CoreInternal.sharedInstance().isInitialized() && context != null) {
            pushConsent = SharedPref.getConsentPushNoInit(context);
        } else {
            pushConsent = CoreInternal.sharedInstance().getConsent("push");
        }
        return pushConsent;
    }

    /**
     * Dispatches on the static PushHandler.provider. A null provider makes the enum switch throw
     * NullPointerException, which refreshTokenIfDue catches and the consent receiver avoids by
     * checking first.
     */
    private static String getToken(Context context, CoreProxy.MessagingProvider provider) {
        switch (PushHandler.provider) {
            case FCM:
                return getFcmToken();
            case HMS:
                return getHmsToken(context);
            default:
                CoreInternal.sharedInstance().L.e("[PushHandler, getToken] Unsupported messaging provider: " + PushHandler.provider);
                return null;
        }
    }

    /**
     * Starts the image download and applies the result to the builder. Any exception is printed
     * and the notification goes ahead without the image.
     */
    private static void handleNotificationMedia(n_2 notif, PushMessage message) {
        if (message.getMedia() != null) {
            try {
                Utils.waitForAndApplyImageDownload(notif, message, Utils.startImageDownloadInBackground(message.getMedia().toString()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passing null lets init auto-detect the provider, trying Firebase before Huawei.
     */
    public static void init(Application application) {
        init(application, null);
    }

    /**
     * Registers at most one receiver per process for the consent broadcast, guarded by the
     * package-based permission. RECEIVER_EXPORTED is passed only on API 33 and up, where the flag
     * exists.
     */
    private static void initializeConsentReceiver(Context context) {
        if (consentReceiver != null) {
            return;
        }
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ir.beltetra.android.sdk.CoreProxy.CONSENT_BROADCAST");
            consentReceiver = new ConsentBroadcastReceiver();
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(consentReceiver,
                        intentFilter,
                        context.getPackageName() + INTRACK_BROADCAST_PERMISSION_POSTFIX,
                        null,
                        Context.RECEIVER_EXPORTED);
            } else {
                context.registerReceiver(consentReceiver,
                        intentFilter,
                        context.getPackageName() + INTRACK_BROADCAST_PERMISSION_POSTFIX,
                        null
                );
            }
        } catch (Exception ex) {
            CoreInternal.sharedInstance().L.e(m_2.i(ex, new StringBuilder("[PushHandler, displayNotification] initializeConsentReceiver")));
        }
    }

    /**
     * A message is invalid when it is null or when both title and body are null; each case logs
     * its own warning.
     */
    private static boolean isValidMessage(PushMessage message) {
        boolean valid;
        if (message == null) {
            CoreInternal.sharedInstance().L.w("[PushHandler, displayNotification] Message is 'null'");
            valid = false;
        } else if (message.getTitle() == null && message.getMessage() == null) {
            CoreInternal.sharedInstance().L.w("[PushHandler, displayNotification] Message title and body are 'null'");
            valid = false;
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Each call creates its own single-thread executor. shutdown still lets the queued report run,
     * and the thread ends afterwards, so the network call never blocks the caller.
     */
    private static void sendDeliveryEvent(String PushId) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(
                () -> {
                    reportDeliveryEvent(PushId);
                }
        );
        executor.shutdown();
    }
    /**
     * Stores every channel id except the amplifier one, which lets createWorker delete the
     * temporary channel on its next run.
     */
    private static void updatePushChannel(String channelId, Context context){
        if(!Objects.equals(channelId, PUSH_AMP_CHANNEL_ID)) {
            SharedPref.setLatestPushChannel(channelId, context);
        }
    }

    /**
     * Needs a non-null message with a non-null body; a title alone is not enough. Delivery and
     * received events are recorded before displayNotification, so they are sent even when consent
     * or display later fails.
     */
    public static Boolean displayMessage(Context context, PushMessage message, final String channelId, int smallIconId, Intent nonDefaultIntent) {
        CoreInternal.sharedInstance().L.d("[PushHandler, displayMessage] Displaying push message" + message);
        updatePushChannel(channelId, context);
        if (message != null && message.getMessage() != null) {
            sendDeliveryEvent(message.getId());
            recordPushReceivedEvent(message, context);
            return displayNotification(context, message, channelId, smallIconId, nonDefaultIntent);
        } else {
            CoreInternal.sharedInstance().L.d("[PushHandler, displayMessage] No message to display.");
            return null;
        }
    }

    /**
     * Throws IllegalStateException for a null application. Provider resolution example: FCM is
     * requested but Firebase is absent, so HMS is chosen. If Huawei is also absent, the second
     * check logs and returns before anything is stored or registered. With a null provider and
     * neither library, provider stays null and init returns.
     */
    public static void init(Application application, final CoreProxy.MessagingProvider provider) {
        CoreInternal.sharedInstance().L.i("[PushHandler, init] Initialising [PushSdk] Push, App:[" + (application != null) + "], provider:[" + provider + "]");

        if (application == null) {
            throw new IllegalStateException("Non null application must be provided!");
        }

        PushHandler.provider = provider;

        if (provider == null) {
            if (UtilsMessaging.reflectiveClassExists(FIREBASE_MESSAGING_CLASS)) {
                PushHandler.provider = CoreProxy.MessagingProvider.FCM;
            } else if (UtilsMessaging.reflectiveClassExists(HUAWEI_MESSAGING_CLASS)) {
                PushHandler.provider = CoreProxy.MessagingProvider.HMS;
            }
        } else if (provider == CoreProxy.MessagingProvider.FCM && !UtilsMessaging.reflectiveClassExists(FIREBASE_MESSAGING_CLASS)) {
            PushHandler.provider = CoreProxy.MessagingProvider.HMS;
        } else if (PushHandler.provider == CoreProxy.MessagingProvider.HMS && !UtilsMessaging.reflectiveClassExists(HUAWEI_MESSAGING_CLASS)) {
            PushHandler.provider = CoreProxy.MessagingProvider.FCM;
        }

        if (PushHandler.provider == CoreProxy.MessagingProvider.FCM && !UtilsMessaging.reflectiveClassExists(FIREBASE_MESSAGING_CLASS)) {
            CoreInternal.sharedInstance().L.e("No FirebaseMessaging class in the class path. Please either add it to your gradle config or don't use PushHandler.");
            return;
        } else if (PushHandler.provider == CoreProxy.MessagingProvider.HMS && !UtilsMessaging.reflectiveClassExists(HUAWEI_MESSAGING_CLASS)) {
            CoreInternal.sharedInstance().L.e("No HmsMessageService class in the class path. Please either add it to your gradle config or don't use PushHandler.");
            return;
        } else if (PushHandler.provider == null) {
            CoreInternal.sharedInstance().L.e("Neither FirebaseMessaging, nor HmsMessageService class in the class path. Please either add Firebase / Huawei dependencies or don't use PushHandler.");
            return;
        }

        // Mode is always stored as 1; the provider is stored as 1 for FCM and 2 for HMS.
        SharedPref.cacheLastMessagingMode(1, application);
        SharedPref.storeMessagingProvider(PushHandler.provider == CoreProxy.MessagingProvider.FCM ? 1 : 2, application);

        if(callbacks == null) {
            application.registerActivityLifecycleCallbacks(callbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    PushHandler.activity = activity;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    // Clears only when the stopped activity is the tracked one, so an activity
                    // started before the previous one stops stays tracked.
                    if (activity.equals(PushHandler.activity)) {
                        PushHandler.activity = null;
                    }
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }
        // createWorker runs on the calling thread; the token refresh runs on a new thread because
        // token lookups go through provider libraries.
        createWorker(application);
        new Thread(() -> PushHandler.refreshTokenIfDue(application)).start();
    }

    /**
     * The single-argument form always reports the token as FCM.
     */
    public static void onTokenRefresh(final String token) {

        onTokenRefresh(token, CoreProxy.MessagingProvider.FCM);
    }

    /**
     * Fixed prefix used by the extra keys and the default icon meta key.
     */
    static private String packagePrefixBasedOnFlavor() {
        return "ir.beltetra";
    }

    /**
     * When the core is initialized, records the dismissal and forces a send. Otherwise the id is
     * cached with the current time in milliseconds.
     */
    public static void recordPushDismissedEvent(String notificationId, Context context) {
        if (CoreInternal.sharedInstance().isInitialized()) {
            final Map<String, Object> data = new HashMap<>();
            data.put("i", notificationId);
            CoreInternal.sharedInstance().events().recordSystemEvent("push_notification_dismissed", data);
            CoreInternal.sharedInstance().sendEventsForced();
        } else {
            SharedPref.cacheEventDismiss(notificationId, new Date().getTime(), context);
        }
    }

    /**
     * Same pattern as the dismissal: a forced send when initialized, otherwise the delivery is
     * cached with a millisecond timestamp.
     */
    private static void recordPushReceivedEvent(PushMessage message, Context context) {
        if (CoreInternal.sharedInstance().isInitialized()) {
            final Map<String, Object> data = new HashMap<>();
            data.put("i", message.getId());
            CoreInternal.sharedInstance().events().recordSystemEvent("push_notification_received", data);
            CoreInternal.sharedInstance().sendEventsForced();
        } else {
            SharedPref.cacheEventDelivery(message.getId(), new Date().getTime(), context);
        }
    }

    /**
     * Unlike the received and dismissed events, a rejection is recorded without forcing a send.
     */
    private static void recordPushRejectionEvent(Context context, PushMessage message) {
        if (CoreInternal.sharedInstance().isInitialized()) {
            final Map<String, Object> data = new HashMap<>();
            data.put("i", message.getId());
            CoreInternal.sharedInstance().events().recordSystemEvent("push_notification_rejected", data);
        } else {
            SharedPref.cacheEventRejection(message.getId(), new Date().getTime(), context);
        }
    }

    /**
     * When consent is broadcast and a provider has been resolved, re-reads push consent. If it is
     * granted, fetches the token on a new thread, since onReceive runs on the main thread, and
     * reports a non-empty token.
     */
    public static class ConsentBroadcastReceiver extends BroadcastReceiver {

        public ConsentBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (provider != null) {
                boolean consentPush = getPushConsent(context);
                if (consentPush) {
                    new Thread(() -> {
                        final String token = getToken(context, provider);
                        if (token != null && !"".equals(token)) {
                            onTokenRefresh(token, provider);
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Ignores the token when the core is not initialized or push consent is missing; otherwise
     * hands token and provider to the core's registration.
     */
    public static void onTokenRefresh(final String token, final CoreProxy.MessagingProvider provider) {
        if (!CoreInternal.sharedInstance().isInitialized()) {
            CoreInternal.sharedInstance().L.i("[PushHandler, onTokenRefresh] SDK is not initialized, ignoring call");
            return;
        }
        boolean pushConsent = getPushConsent(null);
        if (!pushConsent) {
            CoreInternal.sharedInstance().L.i("[PushHandler, onTokenRefresh] Consent not given, ignoring call");
            return;
        }
        CoreInternal.sharedInstance().L.i("[PushHandler, onTokenRefresh] Refreshing FCM push token, for [" + provider + "]");
        CoreInternal.sharedInstance().onRegistrationId(token, provider);
    }
}
