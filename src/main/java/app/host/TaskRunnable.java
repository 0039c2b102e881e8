/*
 * Runs one of seventeen unrelated jobs, chosen by the integer type fixed at construction, on
 * whatever thread executes or posts it. Each branch reads its arguments from the untyped fields
 * target, input and aux and casts them to the types that branch expects, so the type code and the
 * three objects must be chosen together or run() fails with a ClassCastException. The branches
 * cover displaying and forwarding a push message, one frame of a scroll animation, toggling
 * constraint proxy components, acknowledging plugin and message calls, throttled sending, handing
 * a callable's result to a Handler, starting a container load, writing a file, analytics event and
 * upload-queue bookkeeping, fetching an app instance id and finishing a job. Any type outside 0 to
 * 16 falls to the default branch, which parses options from a method call and sends failures to
 * reportError.
 */
package app.host;

import work.Scheduler;

import behavior.ScrollBehavior;

import reporting.ErrorReporter;

import events.PendingEvent;
import events.Registry;

import workutil.ComponentToggler;

import messaging.MessageWrapper;
import messaging.Request;
import messaging.RenderNode;
import messaging.TaskExecutors;

import ratelimit.RateLimiter;

import payloads.Payload;

import preconditions.Assert;

import callables.ResultCallable;
import callables.ResultCallback;

import taskutil.BundleFactory;

import templates.TemplateValue;

import android.app.Application;
import android.app.Service;
import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryChargingProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$NetworkStateProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$StorageNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;

import com.google.android.gms.internal.measurement.E_2;
import com.google.android.gms.internal.measurement.N_2;
import com.google.android.gms.internal.measurement.S_2;
import com.google.android.gms.internal.measurement.b_2;
import com.google.android.material.appbar.AppBarLayout;

import app.config.AppContext;
import app.config.AppInfo;
import app.config.AppSession;
import app.config.Backend;
import app.config.BackoffState;
import app.config.Checks;
import app.config.DatabaseHelper;
import app.config.Event;
import app.config.EventBatch;
import app.config.EventFactory;
import app.config.EventNames;
import app.config.EventParams;
import app.config.EventRecord;
import app.config.JobFinisher;
import app.config.MeasurementBatch;
import app.config.Operations;
import app.config.Processor;
import app.config.ResultSink;
import app.config.ServiceWrapper;
import app.config.Storage;
import app.config.UploadParams;
import app.config.UploadResult;
import app.config.UploadTask;

import app.dispatch.AdapterHolder;

import app.bridge.TypedHolder;

import app.hits.ContainerLoader;
import app.hits.ContainerService;
import app.hits.LoadCallback;

import bridge.DelegateAdapter;

import channel.MethodCall;

import plugin.FlutterMethodResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import records.ConfigRecord;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.main.core.CoreProxy;

import options.Options;
import options.OptionsProcessor;
import options.OptionsResult;

import tasks.Callback;
import tasks.Task;

import runnables.MainThreadRunnable;

/**
 * Only the type 3 branch (Registry.lock) and the type 4 branch (the RenderNode monitor) take
 * locks; every other branch relies on the caller for thread confinement, and types 13 and 14 also
 * check the worker thread through the objects they are given.
 */
public final class TaskRunnable implements Runnable {
    // Selects which of the tasks below run() performs.
    public final int type;
    /**
     * Secondary argument whose type depends on type: an ErrorReporter for the default branch, a
     * String for types 0, 7, 8 and 11, a callback for types 5 and 6, an AppInfo for types 9, 10,
     * 12, 13 and 15.
     */
    public Object aux;
    /**
     * Object the branch acts on, such as the plugin, scroll behavior, rate limiter, Handler,
     * loader, processor or upload task; types 4 and 13 use it for a latch and upload parameters
     * instead.
     */
    public Object target;
    /**
     * Payload the branch consumes, for example a JSONObject, an Intent, an Event, a byte array, a
     * ResultCallable or a MethodCall, depending on type.
     */
    public Object input;

    /**
     * Selects the type 6 branch (run a ResultCallable and post its result to a Handler); target,
     * input and aux are null here and must be assigned before run() is called.
     */
    public TaskRunnable() {
        this.type = 6;
    }

    /**
     * Reports through aux, so it only works when aux holds an ErrorReporter, which is the case for
     * the default branch that calls it.
     */
    public void reportError(Exception error) {
        // Renders the full stack trace to text so the report carries the trace, not just the
        // message.
        StringWriter sw = new StringWriter();
        error.printStackTrace(new PrintWriter(sw));
        // Exceptions built without a message, such as a bare IllegalArgumentException, are
        // reported with a fixed placeholder instead of null.
        String errorMessage = error.getMessage() != null ? error.getMessage() : "Unknown error";
        ((ErrorReporter) this.aux).report("Exception encountered", errorMessage, sw.toString());
    }

    @Override
    public final void run() {
        switch (this.type) {
            // Displays a push notification from the JSON in input, using the String in aux as the
            // translation key, then hands the message on as JSON text.
            case 0: {
                JSONObject pushJson = (JSONObject) this.input;
                String translationKey = (String) this.aux;
                TypedHolder typedHolder;
                SimpleDateFormat simpleDateFormat = PushPlugin.dateFormat;
                // Only top-level string values are kept; for {"title":"Hi","count":3,"data":{}}
                // the map becomes {title=Hi}, so numbers, booleans and nested objects never reach
                // the display call.
                HashMap<String, String> map = new HashMap<>();
                try {
                    Iterator<String> iterator = pushJson.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        Object value = pushJson.get(key);
                        if (value instanceof String) {
                            map.put(key, (String) value);
                        }
                    }
                } catch (JSONException ignored) {
                }
                // target must be the plugin whose context field is set; the application context is
                // needed both for initialization and for display.
                Application application = (Application) ((PushPlugin) this.target).context.getApplicationContext();
                // The core is initialized lazily on the first message; with no application to
                // initialize it, the message is dropped.
                if (!CoreProxy.isInitialized()) {
                    if (application == null) {
                        return;
                    }
                    CoreProxy.initPush(application);
                }
                Context applicationContext = application.getApplicationContext();
                if (applicationContext != null) {
                    // The app's launcher icon is the default small icon, and a meta-data int can
                    // override it; when the key is absent getInt returns the launcher icon again.
                    int smallIcon = applicationContext.getApplicationInfo().icon;
                    try {
                        Context context = applicationContext;
                        PackageManager packageManager = context.getPackageManager();
                        Bundle bundle = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                        smallIcon = bundle.getInt("ir.beltetra.sdk.default_notification_icon", applicationContext.getApplicationInfo().icon);
                    } catch (PackageManager.NameNotFoundException e2) {
                        e2.printStackTrace();
                    }
                    CoreProxy.displayMessage(applicationContext, map, translationKey, smallIcon, null);
                    // The forwarded text is built from the filtered map, so the listener sees
                    // exactly the string pairs that were displayed.
                    String message = new JSONObject(map).toString();
                    typedHolder = PushPlugin.pushListener;
                    // With no listener registered yet the message is parked in pendingMessage; a
                    // later message overwrites it, so only the newest one is kept.
                    if (typedHolder != null) {
                        typedHolder.runOnMainThread(message);
                    } else {
                        PushPlugin.pendingMessage = message;
                    }
                }
                return;
            }
            // Advances one frame of an animated scroll of the view in aux inside the
            // CoordinatorLayout in input, driven by the OverScroller of the behavior in target.
            case 1: {
                CoordinatorLayout coordinatorLayout = (CoordinatorLayout) this.input;
                CoordinatorLayout parent = coordinatorLayout;
                ScrollBehavior<View> behavior = (ScrollBehavior) this.target;
                View view = (View) this.aux;
                // With no view or no scroller there is nothing to animate, and the runnable is not
                // reposted.
                if (view != null) {
                    OverScroller overScroller = behavior.scroller;
                    if (overScroller != null) {
                        // computeScrollOffset returns true while the animation is running; the
                        // offset is applied with no min/max clamp, and the runnable reposts itself
                        // so each display frame runs this branch again until the scroller
                        // finishes.
                        if (overScroller.computeScrollOffset()) {
                            behavior.updateOffset(parent, view, behavior.scroller.getCurrY(), Integer.MIN_VALUE, Integer.MAX_VALUE);
                            view.postOnAnimation(this);
                        } else {
                            ((AppBarLayout.BaseBehavior) behavior).z(parent, (AppBarLayout) view);
                            AppBarLayout appBarLayout = (AppBarLayout) view;
                            if (appBarLayout.H) {
                                appBarLayout.d(appBarLayout.e(AppBarLayout.BaseBehavior.x(parent)));
                            }
                        }
                    }
                }
                return;
            }
            // Applies the four proxy-enable flags from a broadcast Intent while holding the
            // receiver's PendingResult in target.
            case 2: {
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.target;
                Context context2 = (Context) this.aux;
                Intent intent = (Intent) this.input;
                try {
                    Scheduler.get();
                    int receiverFlag = ConstraintProxyUpdateReceiver.a;
                    // Each extra enables or disables one proxy component; a missing extra defaults
                    // to false and therefore disables that component.
                    boolean batteryNotLow = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
                    ComponentToggler.setEnabled(context2, ConstraintProxy$BatteryNotLowProxy.class, batteryNotLow);
                    boolean batteryCharging = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
                    ComponentToggler.setEnabled(context2, ConstraintProxy$BatteryChargingProxy.class, batteryCharging);
                    boolean storageNotLow = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
                    ComponentToggler.setEnabled(context2, ConstraintProxy$StorageNotLowProxy.class, storageNotLow);
                    boolean networkState = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
                    ComponentToggler.setEnabled(context2, ConstraintProxy$NetworkStateProxy.class, networkState);
                } finally {
                    pendingResult.finish();
                }
                return;
            }
            case 3:
                // The event is added while holding the registry-wide lock so concurrent adds do
                // not interleave.
                synchronized (Registry.lock) {
                    Registry.add((Registry) this.target, (PendingEvent) this.input);
                }
                ((FlutterMethodResult) this.aux).success(null);
                return;
            // Sends an acknowledgement request for the message Intent held by the MessageWrapper
            // in aux, using the Context in input.
            case 4: {
                MessageWrapper messageWrapper = (MessageWrapper) this.aux;
                Intent intent2 = messageWrapper.intent;
                // The message id is read from one key first, with a second key as fallback.
                String stringExtra = intent2.getStringExtra("google.message_id");
                if (stringExtra == null) {
                    stringExtra = intent2.getStringExtra("message_id");
                }
                // With no usable id nothing is sent; an empty task from BundleFactory gets the
                // same latch-based AdapterHolder listener, so the caller waiting on the latch in
                // target goes through the same listener path as when a request is sent.
                if (TextUtils.isEmpty(stringExtra)) {
                    Task createEmptyTask = BundleFactory.createEmptyTask(null);
                    AdapterHolder adapterHolder = new AdapterHolder((CountDownLatch) this.target);
                    createEmptyTask.addListener(TaskExecutors.executor, adapterHolder);
                    return;
                }
                Bundle bundle = new Bundle();
                // The id is looked up again with the same two-key fallback; it is non-empty here
                // because of the check above.
                Intent intent3 = messageWrapper.intent;
                String stringExtra2 = intent3.getStringExtra("google.message_id");
                if (stringExtra2 == null) {
                    stringExtra2 = intent3.getStringExtra("message_id");
                }
                bundle.putString("google.message_id", stringExtra2);
                Intent intent4 = messageWrapper.intent;
                Integer productId;
                // hasExtra is checked first, so the product id is added only when the Intent
                // carries one, and the getIntExtra default of 0 is never sent as a real value.
                if (intent4.hasExtra("google.product_id")) {
                    productId = intent4.getIntExtra("google.product_id", 0);
                } else {
                    productId = null;
                }
                if (productId != null) {
                    bundle.putInt("google.product_id", productId);
                }
                bundle.putBoolean("supports_message_handled", true);
                RenderNode renderNode = RenderNode.getInstance((Context) this.input);
                int requestId;
                // The id counter is read and incremented under the RenderNode monitor, so
                // concurrent callers get distinct ids: with counter 5 this request uses id 5 and
                // the counter becomes 6.
                synchronized (renderNode) {
                    requestId = renderNode.counter++;
                }
                Request request = new Request(requestId, 2, bundle, 0);
                Task task = renderNode.submit(request);
                AdapterHolder holder = new AdapterHolder((CountDownLatch) this.target);
                // The listener is attached on the shared TaskExecutors executor rather than on the
                // calling thread.
                task.addListener(TaskExecutors.executor, holder);
                return;
            }
            // Sends one payload through the RateLimiter in target, resets its counter, then blocks
            // this thread for a backoff delay.
            case 5: {
                Object[] logObjs = new Object[1];
                RateLimiter rateLimiter = (RateLimiter) this.target;
                Payload payload = (Payload) this.input;
                rateLimiter.send(payload, (Callback) this.aux);
                rateLimiter.state.count.set(0);
                // The delay is base^attempt times the per-request spacing: with perMinute 10, base
                // 2 and attempt 3 the spacing is 60000/10 = 6000 ms and the delay is 8 × 6000 =
                // 48000 ms.
                double interval = 60000.0 / rateLimiter.perMinute;
                // The delay is capped at 3,600,000 ms (one hour); a perMinute of zero gives an
                // infinite spacing, which the cap turns into one hour when the power factor is
                // positive.
                double waitTimeMs = Math.min(3600000.0, Math.pow(rateLimiter.base, rateLimiter.currentAttempt()) * interval);
                Locale locale = Locale.US;
                logObjs[0] = waitTimeMs / 1000.0;
                String.format(locale, "%.2f", logObjs);
                String key = payload.key;
                long waitTime = (long) waitTimeMs;
                try {
                    // The sleep blocks whichever thread runs this runnable; an interrupt ends the
                    // wait early and run() returns normally.
                    Thread.sleep(waitTime);
                } catch (InterruptedException e) {
                }
                return;
            }
            // Runs the callable in input and delivers its result to the callback in aux on the
            // thread of the Handler in target.
            case 6: {
                Object result = null;
                try {
                    // If the callable throws, result stays null, so the callback gets null and
                    // cannot tell a failure from a null result.
                    result = ((ResultCallable) this.input).call();
                } catch (Exception e) {
                }
                Handler handler = (Handler) this.target;
                ResultCallback callback = (ResultCallback) this.aux;
                MainThreadRunnable mainThreadRunnable = new MainThreadRunnable(callback, result, 20);
                // Posting to the Handler means the callback runs later on the Handler's thread,
                // not on the thread that ran the callable.
                handler.post(mainThreadRunnable);
                return;
            }
            // Starts loading the container whose id is in aux from the path in input, using the
            // ContainerLoader in target.
            case 7: {
                ContainerLoader loader = (ContainerLoader) this.target;
                String containerId = (String) this.aux;
                RuntimeException exception;
                // A load starts only from state 1; any other state means a load was already
                // started, and nothing new is requested.
                if (loader.state != 1) {
                    exception = new RuntimeException("Unexpected state - container loading already initiated.");
                    try {
                        Assert.notNull(loader.context);
                    } catch (Exception e2) {
                    }
                } else {
                    // The state is moved to 2 before the service is called, so a second runnable
                    // for the same loader falls into the branch above.
                    loader.state = 2;
                    ContainerService service = loader.service;
                    String pathToLoad = (String) this.input;
                    LoadCallback callback2 = new LoadCallback(loader);
                    // The load goes to the remote client only when the service is connected;
                    // otherwise, or if the remote call throws, the same callback is finished at
                    // once with false for this container id.
                    if (service.isConnected()) {
                        try {
                            service.client.load(containerId, pathToLoad, null, callback2);
                        } catch (RemoteException e3) {
                            try {
                                callback2.finish(containerId, false);
                            } catch (RemoteException e4) {
                            }
                        }
                    } else {
                        try {
                            callback2.finish(containerId, false);
                        } catch (RemoteException e5) {
                        }
                    }
                }
                return;
            }
            // Writes the byte array in input to the file that the TemplateValue in target resolves
            // for the filename in aux.
            case 8: {
                TemplateValue templateValue = (TemplateValue) this.target;
                String filename = (String) this.aux;
                byte[] data = (byte[]) this.input;
                File resolveFile = templateValue.resolveFile(filename);
                FileOutputStream fos = null;
                try {
                    // If the file cannot be opened for writing, the data is dropped without any
                    // report.
                    fos = new FileOutputStream(resolveFile);
                } catch (FileNotFoundException e6) {
                    return;
                }
                try {
                    try {
                        // A failed write deletes the file so a partially written file is not left
                        // behind.
                        fos.write(data);
                    } catch (IOException e8) {
                        resolveFile.delete();
                    }
                } catch (Throwable th) {
                    try {
                        fos.close();
                    } catch (IOException e10) {
                    }
                    throw th;
                }
                // Normal path: the stream is closed once the write is done, and a failure while
                // closing is ignored.
                try {
                    fos.close();
                } catch (IOException e11) {
                }
                return;
            }
            // Applies a conditional property record from input for the app in aux, using the
            // checks of the Processor in target.
            case 9: {
                AppInfo appInfo = (AppInfo) this.aux;
                Processor processor = (Processor) this.target;
                Checks checks = processor.checks;
                Checks checks2 = processor.checks;
                checks.ensureReady();
                EventRecord eventRecord = (EventRecord) this.input;
                // A null property value means removal, so clearing a property removes its record
                // instead of storing a null.
                if (eventRecord.property.value() == null) {
                    checks2.removeConditional(eventRecord, appInfo);
                } else {
                    checks2.setConditional(eventRecord, appInfo);
                }
                return;
            }
            // Logs the Event in input for the app in aux, first passing it through the app's
            // cached evaluator when one is loaded.
            case 10: {
                Event event = (Event) this.input;
                AppInfo appInfo = (AppInfo) this.aux;
                Processor processor2 = (Processor) this.target;
                Checks checks3 = processor2.checks;
                // Campaign events whose _cis parameter is one of the two referrer sources are
                // renamed to _cmpx, keeping the same params, origin and timestamp; campaign events
                // with no params, empty params or any other source keep their name.
                if ("_cmp".equals(event.name)) {
                    EventParams eventParams = event.params;
                    if (eventParams != null) {
                        BaseBundle baseBundle = eventParams.bundle;
                        if (baseBundle.size() != 0) {
                            String string = baseBundle.getString("_cis");
                            if ("referrer broadcast".equals(string) || "referrer API".equals(string)) {
                                checks3.logger().debug.logValue(event.toString(), "Event has been filtered ");
                                event = new Event("_cmpx", eventParams, event.origin, event.timestamp);
                            }
                        }
                    }
                }
                String eventName = event.name;
                AppSession appSession = checks3.session;
                EventFactory eventFactory = checks3.eventFactory;
                Checks.requireInitialized(appSession);
                String evaluatorKey = appInfo.appId;
                E_2 evaluator;
                // An empty appId skips the cache lookup, so the event takes the no-evaluator path
                // below and is logged unchanged.
                if (TextUtils.isEmpty(evaluatorKey)) {
                    evaluator = null;
                } else {
                    evaluator = (E_2) appSession.evaluatorCache.lookup(evaluatorKey);
                }
                if (evaluator != null) {
                    TemplateValue packet;
                    try {
                        packet = evaluator.c;
                        Checks.requireInitialized(eventFactory);
                        HashMap map2 = EventFactory.toMap(event.params.toBundle(), true);
                        // The name passed to the evaluator is the mapped name when a mapping
                        // exists, otherwise the original event name.
                        String mappedEventName = EventNames.lookup(eventName, EventNames.prefix, EventNames.suffix);
                        String evaluatedName = mappedEventName != null ? mappedEventName : eventName;
                        b_2 measurementEvent = new b_2(evaluatedName, event.timestamp, map2);
                        // When evaluation returns false, the original event is logged and the
                        // method returns before any edited or created events are considered.
                        if (!evaluator.a(measurementEvent)) {
                            checks3.logger().verbose.logValue(eventName, "EES was not applied to event");
                            checks3.ensureReady();
                            checks3.logEvent(event, appInfo);
                            return;
                        }
                    } catch (S_2 e16) {
                        checks3.logger().error.logPair("EES error. appId, eventName", appInfo.sourceAppId, eventName);
                        checks3.logger().verbose.logValue(eventName, "EES was not applied to event");
                        checks3.ensureReady();
                        checks3.logEvent(event, appInfo);
                        return;
                    }
                    // If the edited form differs from the original, the edited form is logged
                    // instead of the input event, so exactly one of the two is recorded.
                    if (!((b_2) packet.edited).equals((b_2) packet.original)) {
                        checks3.logger().verbose.logValue(eventName, "EES edited event");
                        Checks.requireInitialized(eventFactory);
                        Event editedEvent = EventFactory.fromMeasurementEvent((b_2) packet.edited);
                        checks3.ensureReady();
                        checks3.logEvent(editedEvent, appInfo);
                    } else {
                        checks3.ensureReady();
                        checks3.logEvent(event, appInfo);
                    }
                    // Events the evaluator created are logged after the main event, one at a time
                    // in list order, each converted back to an Event first.
                    if (!((ArrayList) packet.created).isEmpty()) {
                        ArrayList createdEvents = (ArrayList) packet.created;
                        int size = createdEvents.size();
                        for (int index = 0; index < size; index++) {
                            Object obj2 = createdEvents.get(index);
                            b_2 createdEvent = (b_2) obj2;
                            checks3.logger().verbose.logValue(createdEvent.a, "EES logging created event");
                            Checks.requireInitialized(eventFactory);
                            Event loggedEvent = EventFactory.fromMeasurementEvent(createdEvent);
                            checks3.ensureReady();
                            checks3.logEvent(loggedEvent, appInfo);
                        }
                        return;
                    }
                    return;
                } else {
                    // Without a cached evaluator the event, including any rename above, is logged
                    // as is.
                    checks3.logger().verbose.logValue(appInfo.appId, "EES not loaded for");
                    checks3.ensureReady();
                    checks3.logEvent(event, appInfo);
                    return;
                }
            }
            // Passes the String in aux and the Event in input to processEvent after making sure
            // the checks are ready.
            case 11: {
                Processor processor3 = (Processor) this.target;
                processor3.checks.ensureReady();
                processor3.checks.processEvent((String) this.aux, (Event) this.input);
                return;
            }
            // Same pattern as the conditional-property branch, applied to an EventBatch value: a
            // null value removes the stored value by name, anything else stores the batch.
            case 12: {
                AppInfo appInfo = (AppInfo) this.aux;
                Processor processor4 = (Processor) this.target;
                Checks checks4 = processor4.checks;
                Checks checks5 = processor4.checks;
                checks4.ensureReady();
                EventBatch eventBatch = (EventBatch) this.input;
                if (eventBatch.value() == null) {
                    checks5.removeValue(eventBatch.name, appInfo);
                } else {
                    checks5.setValue(eventBatch, appInfo);
                }
                return;
            }
            // Records the outcome of a client-side upload of a queued batch, using the
            // UploadParams in target, the Processor in input and the AppInfo in aux.
            case 13: {
                Processor processor5 = (Processor) this.input;
                AppInfo appInfo = (AppInfo) this.aux;
                UploadParams uploadParams = (UploadParams) this.target;
                Checks checks = processor5.checks;
                checks.ensureReady();
                String id = appInfo.appId;
                Assert.notNull(id);
                HashMap hashMap = checks.backoffStates;
                // This bookkeeping must run on the worker thread after the checks are started;
                // these calls verify both before the database is touched.
                checks.worker().checkOnWorkerThread();
                checks.checkStarted();
                DatabaseHelper databaseHelper = checks.database;
                Checks.requireInitialized(databaseHelper);
                long rowId = uploadParams.rowId;
                long signalRowId = uploadParams.signalRowId;
                databaseHelper.checkOnWorkerThread();
                databaseHelper.checkInitialized();
                MeasurementBatch measurementBatch = null;
                Cursor cursor = null;
                try {
                    // Reads at most one row by its id; the column indices used below follow this
                    // column list, so the two must change together.
                    cursor = databaseHelper.getDatabase().query("upload_queue", new String[]{"rowId", "app_id", "measurement_batch", "upload_uri", "upload_headers", "upload_type", "retry_count", "creation_timestamp", "associated_row_id", "last_upload_timestamp"}, "rowId=?", new String[]{String.valueOf(rowId)}, null, null, null, "1");
                    if (cursor.moveToFirst()) {
                        String batchAppId = cursor.getString(1);
                        Assert.notNull(batchAppId);
                        byte[] blob = cursor.getBlob(2);
                        String uploadUri = cursor.getString(3);
                        String uploadHeaders = cursor.getString(4);
                        int uploadType = cursor.getInt(5);
                        int retryCount = cursor.getInt(6);
                        long creationTimestamp = cursor.getLong(7);
                        long associatedRowId = cursor.getLong(8);
                        long lastUploadTimestamp = cursor.getLong(9);
                        measurementBatch = databaseHelper.createBatch(batchAppId, rowId, blob, uploadUri, uploadHeaders, uploadType, retryCount, creationTimestamp, associatedRowId, lastUploadTimestamp);
                    }
                } catch (SQLiteException e31) {
                    Backend backend1 = (Backend) databaseHelper.backend;
                    ResultSink resultSink = backend1.logger;
                    Backend.checkReady(resultSink);
                    resultSink.error.logPair("Error to querying MeasurementBatch from upload_queue. rowId", Long.valueOf(rowId), e31);
                } finally {
                    // The cursor is closed on every path, including when no row matched.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // A row that no longer exists only produces a warning; no retry count is changed.
                if (measurementBatch == null) {
                    checks.logger().warn.logPair("[sgtm] Queued batch doesn't exist. appId, rowId", id, Long.valueOf(rowId));
                    return;
                }
                String destination = measurementBatch.destination;
                int status = uploadParams.status;
                // Status 1 means the upload succeeded: any backoff for the destination is cleared
                // and the batch row is deleted.
                if (status == 1) {
                    if (hashMap.containsKey(destination)) {
                        hashMap.remove(destination);
                    }
                    DatabaseHelper databaseHelper2 = checks.database;
                    Checks.requireInitialized(databaseHelper2);
                    Long deletedRowId = rowId;
                    databaseHelper2.deleteBatch(deletedRowId);
                    checks.logger().verbose.logPair("[sgtm] queued batch deleted after successful client upload. appId, rowId", id, deletedRowId);
                    // A positive signalRowId names a linked pending row; it is switched from
                    // upload type 4 to type 1 with a fresh creation timestamp, matched on rowid,
                    // app_id and type 4 together.
                    if (signalRowId > 0) {
                        DatabaseHelper databaseHelper3 = checks.database;
                        Checks.requireInitialized(databaseHelper3);
                        Backend backend = (Backend) databaseHelper3.backend;
                        databaseHelper3.checkOnWorkerThread();
                        databaseHelper3.checkInitialized();
                        Long signalId = signalRowId;
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("upload_type", 1);
                        ResultSink backendLogger = backend.logger;
                        contentValues.put("creation_timestamp", Long.valueOf(System.currentTimeMillis()));
                        try {
                            // Any update count other than 1 (no matching row) is only warned
                            // about, and the upload is still scheduled.
                            if (databaseHelper3.getDatabase().update("upload_queue", contentValues, "rowid=? AND app_id=? AND upload_type=?", new String[]{String.valueOf(signalRowId), id, String.valueOf(4)}) != 1) {
                                Backend.checkReady(backendLogger);
                                backendLogger.warn.logPair("Google Signal pending batch not updated. appId, rowId", id, signalId);
                            }
                        } catch (SQLiteException e33) {
                            Backend.checkReady(backendLogger);
                            backendLogger.error.logTriple("Failed to update google Signal pending batch. appid, rowId", id, Long.valueOf(signalRowId), e33);
                            // A database error is logged and rethrown, so scheduleUpload is not
                            // reached.
                            throw e33;
                        }
                        checks.logger().verbose.logPair("[sgtm] queued Google Signal batch updated. appId, signalRowId", id, Long.valueOf(signalRowId));
                        checks.scheduleUpload(id);
                        return;
                    }
                    // The success path returns here, so only unsuccessful statuses reach the
                    // retry-count increase below.
                    return;
                } else if (status == 3) {
                    BackoffState backoffState = (BackoffState) hashMap.get(destination);
                    if (backoffState == null) {
                        backoffState = new BackoffState(checks);
                        hashMap.put(destination, backoffState);
                    } else {
                        backoffState.attempts++;
                        backoffState.nextRetryTime = backoffState.computeNextRetry();
                    }
                    checks.clock();
                    long now = System.currentTimeMillis();
                    long nextRetryTime = backoffState.nextRetryTime;
                    // The log shows whole seconds until the next retry: a nextRetryTime 30500 ms
                    // after now is logged as 30.
                    checks.logger().verbose.logTriple("[sgtm] Putting sGTM server in backoff mode. appId, destination, nextRetryInSeconds", id, destination, (nextRetryTime - now) / 1000);
                }
                // Status 3 and every other status except 1 end here, raising the row's retry
                // count.
                DatabaseHelper databaseHelper4 = checks.database;
                Checks.requireInitialized(databaseHelper4);
                Long retriedRowId = uploadParams.rowId;
                databaseHelper4.incrementRetryCount(retriedRowId);
                checks.logger().verbose.logPair("[sgtm] increased batch retry count after failed client upload. appId, rowId", id, retriedRowId);
                return;
            }
            // Fetches the app instance id for the AppInfo in input through the UploadTask in
            // target and always answers the receiver in aux.
            case 14: {
                N_2 resultReceiver = (N_2) this.aux;
                UploadTask task = (UploadTask) this.target;
                String instanceId = null;
                try {
                    Backend backend5 = (Backend) task.backend;
                    AppContext appContext = backend5.prefs;
                    ResultSink resultSink8 = backend5.logger;
                    Backend.checkInitialized(appContext);
                    boolean granted = appContext.consentState().isGranted(Operations.ANALYTICS_STORAGE);
                    // Without analytics storage consent the stored id is cleared in both the
                    // storage and the preference, and null is delivered.
                    if (!granted) {
                        Backend.checkReady(resultSink8);
                        resultSink8.info.log("Analytics storage consent denied; will not get app instance id");
                        Storage storage = backend5.storage;
                        Backend.checkActive(storage);
                        storage.appInstanceId.set(null);
                        Backend.checkInitialized(appContext);
                        appContext.instanceIdPref.store(null);
                    } else {
                        UploadResult uploadResult2 = task.remote;
                        if (uploadResult2 != null) {
                            instanceId = uploadResult2.getAppInstanceId((AppInfo) this.input);
                            // A fetched id is stored in both places only when it is non-null; a
                            // null result leaves what is already stored.
                            if (instanceId != null) {
                                Storage storage2 = backend5.storage;
                                Backend.checkActive(storage2);
                                storage2.appInstanceId.set(instanceId);
                                Backend.checkInitialized(appContext);
                                appContext.instanceIdPref.store(instanceId);
                            }
                            task.afterRemoteCall();
                        } else {
                            Backend.checkReady(resultSink8);
                            resultSink8.error.log("Failed to get app instance id");
                        }
                    }
                } catch (RemoteException e32) {
                    ResultSink resultSink9 = ((Backend) task.backend).logger;
                    Backend.checkReady(resultSink9);
                    resultSink9.error.logValue(e32, "Failed to get app instance id");
                } finally {
                    ServiceWrapper serviceWrapper = ((Backend) task.backend).serviceWrapper;
                    Backend.checkInitialized(serviceWrapper);
                    serviceWrapper.deliverAppInstanceId(instanceId, resultReceiver);
                }
                return;
            }
            // Forwards the batch upload status in target for the app in aux to the remote side of
            // the UploadTask in input.
            case 15: {
                UploadParams uploadParams = (UploadParams) this.target;
                AppInfo appInfo2 = (AppInfo) this.aux;
                UploadTask task2 = (UploadTask) this.input;
                Backend backend6 = (Backend) task2.backend;
                UploadResult uploadResult = task2.remote;
                // Without a remote connection the status is not sent and is only logged as
                // discarded; it is not queued for a later attempt.
                if (uploadResult == null) {
                    ResultSink resultSink10 = backend6.logger;
                    Backend.checkReady(resultSink10);
                    resultSink10.error.log("[sgtm] Discarding data. Failed to update batch upload status.");
                } else {
                    try {
                        uploadResult.updateUploadStatus(appInfo2, uploadParams);
                        task2.afterRemoteCall();
                    } catch (RemoteException e22) {
                        ResultSink resultSink11 = backend6.logger;
                        Backend.checkReady(resultSink11);
                        resultSink11.error.logPair("[sgtm] Failed to update batch upload status, rowId, exception", Long.valueOf(uploadParams.rowId), e22);
                    }
                }
                return;
            }
            // Logs completion and finishes the job with the JobParameters in target;
            // adapter.delegate must be a Service that also implements JobFinisher.
            case 16: {
                DelegateAdapter adapter = (DelegateAdapter) this.input;
                ResultSink resultSink12 = (ResultSink) this.aux;
                JobParameters jobParameters = (JobParameters) this.target;
                resultSink12.verbose.log("AppMeasurementJobService processed last upload request.");
                ((JobFinisher) ((Service) adapter.delegate)).finishJob(jobParameters);
                return;
            }
            // Handles a plugin method call in input by resolving its options with the
            // OptionsProcessor in target, reporting bad input through reportError instead of
            // throwing.
            default:
                try {
                    MethodCall methodCall = (MethodCall) this.input;
                    // A null call or null arguments is reported as an error; non-Map arguments are
                    // reported separately below.
                    if (methodCall != null && methodCall.arguments != null) {
                        Object arguments = methodCall.arguments;
                        if (!(arguments instanceof Map)) {
                            reportError(new IllegalArgumentException("Method call arguments must be a Map"));
                            return;
                        }
                        Object optionsValue = ((Map) arguments).get("options");
                        // A missing or non-Map options entry becomes an empty map, so resolution
                        // runs with defaults instead of failing.
                        Map optionsMap = optionsValue instanceof Map ? (Map) optionsValue : new HashMap();
                        Options options = new Options(optionsMap);
                        OptionsResult optionsResult = OptionsProcessor.resolve((OptionsProcessor) this.target, options);
                        // The ConfigRecord is given this runnable together with the resolved
                        // result and options before being passed to apply.
                        ConfigRecord listener = new ConfigRecord(18, this, optionsResult, options, false);
                        optionsResult.apply(options, listener);
                        return;
                    }
                    reportError(new IllegalArgumentException("Method call arguments are null"));
                    return;
                } catch (Exception e13) {
                    reportError(e13);
                    return;
                }
        }
    }


    /**
     * The trailing boolean is not stored; argument order here is input, aux, target.
     */
    public TaskRunnable(int type, Object input, Object aux, Object target, boolean unused) {
        this.type = type;
        this.input = input;
        this.aux = aux;
        this.target = target;

    }


    /**
     * Same fields, but taken in target, input, aux order with the type last, so callers must match
     * arguments to the order of this constructor.
     */
    public TaskRunnable(Object target, Object input, Object aux, int type) {
        this.type = type;
        this.target = target;
        this.input = input;
        this.aux = aux;

    }


    /**
     * Variant with a String aux and a Serializable input; the stored values are the same as with
     * the general constructor.
     */
    public TaskRunnable(Object target, String aux, Serializable input, int type) {
        this.type = type;
        this.target = target;
        this.aux = aux;
        this.input = input;

    }

}
