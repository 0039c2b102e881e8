/*
 * Adapts a single untyped `target` object to many callback and helper interfaces: each method
 * casts `target` (or a value inside it) to the one type it needs and forwards the call. The
 * constructor used decides what `target` holds, so only the methods matching that type can run;
 * the others throw `ClassCastException`. Kind 26 and the header constructor store a nested
 * `ServiceBridge` whose own `target` later becomes a `BuilderMap` of header lists, filled by
 * `addHeader`. The MQTT, DASH loader, view and method-channel groups share no state with each
 * other beyond `target`.
 */
package app.bridge2

import accessibility.ViewCommand

import binding.BindingAware
import binding.BindingHolder

import channel.MethodCall
import channel.MethodCallHandler
import channel.MethodResult

import channelimpl.ChannelResult

import bridge.ClientHolder

import collect.BuilderMap
import collect.CollectPreconditions
import collect.CollectionBuilder
import collect.ListBuilder

import collections.OrderedMap

import common.LogUtil
import common.MimeTypes

import connection.ConnectionPolicy
import connection.ConnectionPolicyConfig

import app.bridge.TaskRouter

import dash.DashMediaSource
import dash.Iso8601Parser

import datasource.CleartextNotPermittedException
import datasource.DataSourceException

import diagnostics.DiagnosticsCallback

import errors.StaleManifestException

import events.ConnectPacketSendEvent
import events.EventHandler
import events.MqttConnectSuccessEvent
import events.SocketConnectAttemptEvent
import events.SocketConnectFailureEvent
import events.SocketConnectSuccessEvent
import events.SslHandshakeSuccessEvent
import events.SslSocketAttemptEvent
import events.SslSocketFailureEvent
import events.SslSocketSuccessEvent

import app.dispatch.AdapterHolder

import listeners.ConnectionEventHandler

import loader.Loadable
import loader.Loader
import loader.LoaderCallback
import loader.ParsingLoadable
import loader.UnexpectedLoaderException

import logging.Logger

import manifest.DashManifest

import media.FlagSetBuilder
import media.ParserException

import message.OutgoingMessage

import messaging.MessageListener

import mqtt.IMqttToken
import mqtt.MqttCallbackHandler
import mqtt.MqttException
import mqtt.MqttToken

import mqttclient.AndroidMqttClient

import mqttconnection.MqttConnectionV2

import packets.MqttSendPacket

import policy.PolicyProvider

import qos.QoS

import runnables.ResetParamsRunnable

import session.ConnectionInfoProvider

import shared.HeaderNames
import shared.RetryScheduler

import source.LoadEventInfo

import timeparse.XsDateTimeParser

import upstream.LoadErrorAction

import util.ErrorMapper

import viewcompat.InsetsListener
import viewcompat.ViewInsets

import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.RemoteException
import android.view.View

import androidx.profileinstaller.ProfileInstallReceiver
import androidx.work.impl.WorkDatabase

import com.google.android.gms.internal.measurement.G1_2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.behavior.SwipeDismissBehavior

import io.flutter.embedding.engine.renderer.i_2

import java.io.FileNotFoundException
import java.io.IOException
import java.util.Objects
import java.util.concurrent.TimeUnit

class ServiceBridge(@JvmField var target: Any?) : InsetsListener, ViewCommand, ConnectionEventHandler,
    PolicyProvider, LoaderCallback<Loadable>, MqttCallbackHandler, MethodCallHandler, MqttToken, BindingAware,
    DiagnosticsCallback {
    companion object {

        @Volatile
        @JvmField
        var instance: ServiceBridge? = null
    }

    constructor() : this(null as Any?)

    /**
     * Selects the stored object by kind: 3 passes the main looper to `b_2.n`, 5 gives a
     * `FlagSetBuilder`, 20 an `OrderedMap(5, 1.0f, false)`, 26 a nested bridge with a null target,
     * and any other value an empty `HashSet`.
     */
    constructor(kind: Int, flag: Boolean) : this(null as Any?) {
        target = when (kind) {
            3 -> android.support.v4.media.session.b_2.n(Looper.getMainLooper())
            5 -> FlagSetBuilder()
            20 -> OrderedMap(5, 1.0f, false)
            26 -> ServiceBridge()
            else -> HashSet<Any>()
        }
    }

    /**
     * Delegates to kind 26 so that `addHeader` finds a nested bridge. Headers are added in this
     * order: User-Agent, CSeq, then Session only when it is non-null. For example, sequence 3
     * stores CSeq as the string "3".
     */
    constructor(userAgent: String, sequence: Int, session: String?) : this(26, false) {
        addHeader("User-Agent", userAgent)
        addHeader("CSeq", sequence.toString())
        if (session != null) addHeader("Session", session)
    }

    constructor(workDatabase: WorkDatabase) : this(workDatabase as Any)

    /**
     * Ignores `config` and returns the same stored policy on every call, so `target` must already
     * be a `ConnectionPolicy`.
     */
    override fun create(config: ConnectionPolicyConfig): ConnectionPolicy {
        return target as ConnectionPolicy
    }

    override fun onResume() {
    }

    /**
     * Answers only the "check" method, with the capabilities of the active network. Any other
     * method name is reported as not implemented, and no error is sent.
     */
    override fun onMethodCall(
        methodCall: MethodCall,
        methodResult: MethodResult
    ) {
        if ("check" == methodCall.method) {
            val connectivityManager =
                (target as AdapterHolder).value as ConnectivityManager
            val check = AdapterHolder.getCapabilities(
                connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            )
            (methodResult as ChannelResult).success(check)
        } else {
            (methodResult as ChannelResult).notImplemented()
        }
    }

    /**
     * Runs when the MQTT connect completes. It stamps the success time, reschedules the parameter
     * reset, reports a success event with the connect duration, and starts the activity and
     * inactivity checks.
     */
    override fun onSuccess(mqttToken: IMqttToken) {
        val mqttV3 = target as MqttConnectionV2
        val connectionLock = mqttV3.connectionLock
        val timeoutProvider = mqttV3.timeoutProvider
        val scheduler = mqttV3.scheduler
        try {
            mqttV3.connectSuccessTimeNanos = System.nanoTime()
            // `postDelayed` takes milliseconds, so 300 * 1000 delays the reset by 300000 ms.
            val delay = 300 * 1000L
            val resetParamsRunnable = scheduler.resetParamsRunnable as ResetParamsRunnable
            val handler = scheduler.handler as Handler
            try {
                scheduler.ensureThreadAlive()
                // Removing any pending copy before posting leaves at most one reset queued, and
                // each successful connect restarts its countdown.
                handler.removeCallbacks(resetParamsRunnable)
                handler.postDelayed(resetParamsRunnable, delay)
            } catch (e: Exception) {
                (scheduler.logger as Logger).error(
                    "MqttRunnableScheduler",
                    "Exception scheduleResetParams",
                    e
                )
            }
            val eventHolder = mqttV3.config.eventHolder
            val serverUri = mqttV3.serverUri
            // Needs `connectStartTimeNanos` to have been set when the connect began. For example,
            // a start of 1000000000 ns and a success of 1250000000 ns report 250 ms.
            val timeTaken = TimeUnit.NANOSECONDS.toMillis(mqttV3.connectSuccessTimeNanos - mqttV3.connectStartTimeNanos)
            val router = eventHolder.value as TaskRouter
            (router.eventHandler as EventHandler).onEvent(
                MqttConnectSuccessEvent(
                    (router.infoProvider as ConnectionInfoProvider).provide(),
                    serverUri,
                    timeTaken
                )
            )
            // Both checks start with zero initial delay. The inactivity timeout is derived from
            // the keep-alive interval, and a null `connectOptions` throws here.
            scheduler.scheduleActivityCheck(0L, timeoutProvider.activityCheckInterval())
            scheduler.scheduleInactivityCheck(
                0L,
                timeoutProvider.inactivityTimeout(mqttV3.connectOptions!!.keepAliveInterval)
            )
        } finally {
            // The lock is released in `finally`, so a throw from the event dispatch or the `!!`
            // still frees it, although that exception still propagates.
            connectionLock.release()
        }
    }

    override fun onDetached() {
        (target as BindingHolder).onPauseCallback = null
    }

    override fun onAttached(binding: i_2) {
        (target as BindingHolder).onPauseCallback = binding
    }

    /**
     * Dismisses the view at once when the behavior allows it. The view is shifted one full width
     * to the side given by the swipe direction and layout direction, hidden, and then the listener
     * is told.
     */
    override fun perform(view: View): Boolean {
        val swipeDismissBehavior = target as SwipeDismissBehavior<*>
        if (!swipeDismissBehavior.canSwipeDismissView(view)) {
            return false
        }
        val isRtl = view.layoutDirection == 1
        val swipeDirection = swipeDismissBehavior.swipeDirection
        view.offsetLeftAndRight(
            if (swipeDirection == 0 && isRtl || swipeDirection == 1 && !isRtl) -view.width else view.width
        )
        view.alpha = 0.0f
        swipeDismissBehavior.listener?.onDismiss(view)
        return true
    }

    /**
     * Keeps insets only when the bar fits system windows; otherwise it stores null. The insets are
     * always returned unchanged, so none are consumed here.
     */
    override fun onApplyInsets(
        view: View,
        insets: ViewInsets
    ): ViewInsets {
        val appBarLayout = target as AppBarLayout
        val newInsets: ViewInsets? = if (appBarLayout.fitsSystemWindows) insets else null
        // `Objects.equals` also handles the null case, so layout is requested only when the stored
        // value actually changes.
        if (!Objects.equals(appBarLayout.lastInsets, newInsets)) {
            appBarLayout.lastInsets = newInsets
            // Drawing is enabled only when there is a status bar foreground and a positive top
            // inset to paint it into.
            appBarLayout.setWillNotDraw(!(appBarLayout.statusBarForeground != null && appBarLayout.topInset > 0))
            appBarLayout.requestLayout()
        }
        return insets
    }

    /**
     * Splits each entry at the first colon, which may be followed by one whitespace character.
     * "Host: a:b" yields the key "Host" and the value "a:b", and entries without a colon are
     * skipped. Every element must be a `String`.
     */
    fun addHeaders(list: List<*>) {
        for (i in list.indices) {
            val str = list[i] as String
            val parts = str.split(Regex(":\\s?"), 2)
            if (parts.size == 2) {
                addHeader(parts[0], parts[1])
            }
        }
    }

    /**
     * Works only when `target` is the nested bridge from kind 26. The trimmed name is normalised
     * by `HeaderNames.toStandardName`, and the value is trimmed.
     */
    fun addHeader(key: String, value: String) {
        val builder = target as ServiceBridge
        val trim = HeaderNames.toStandardName(key.trim())
        val trim2 = value.trim()
        CollectPreconditions.checkEntryNotNull(trim, trim2)
        // The header map is created lazily on the first header and stored in the nested bridge's
        // `target`.
        var map = builder.target as BuilderMap?
        if (map == null) {
            map = BuilderMap.create()
            builder.target = map
        }
        // Each new name gets a list with room for 4 values. A repeated name appends to its
        // existing list, so every value is kept in insertion order.
        var collection = map.get(trim) as CollectionBuilder?
        if (collection == null) {
            CollectPreconditions.checkNonnegative(4, "expectedSize")
            collection = ListBuilder(4)
            var map2 = builder.target as BuilderMap?
            if (map2 == null) {
                map2 = BuilderMap.create()
                builder.target = map2
            }
            map2.put(trim, collection)
        }
        collection.add(trim2)
    }

    /**
     * For codes 6, 7 and 8, `data` must be a `Throwable` or null, or the cast throws before the
     * result code is set.
     */
    override fun onResultReceived(code: Int, data: Any?) {
        if (code == 6 || code == 7 || code == 8) {
            data as Throwable?
        }
        (target as ProfileInstallReceiver).setResultCode(code)
    }

    /**
     * Handles a finished manifest load. It reports the load, works out how many leading periods
     * were dropped, may reject a dynamic manifest as out of sync or stale, and otherwise installs
     * the manifest and resolves the clock offset before processing it.
     */
    override fun onLoadCompleted(
        loadable: Loadable,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long
    ) {
        val parsingLoadable = loadable as ParsingLoadable<*>
        val source = target as DashMediaSource
        val dataSource = parsingLoadable.dataSource
        val loadEventInfo = LoadEventInfo(
            parsingLoadable.dataSpec,
            dataSource.lastOpenedUri,
            dataSource.lastResponseHeaders,
            elapsedRealtimeMs,
            loadDurationMs,
            dataSource.bytesRead
        )
        source.manifestEventDispatcher.loadCompleted(loadEventInfo, parsingLoadable.type)
        val newManifest = parsingLoadable.result as DashManifest
        val oldManifest = source.manifest
        // With no previous manifest the count is 0, so the loop below never reads
        // `source.manifest`.
        val oldPeriodCount = if (oldManifest == null) 0 else oldManifest.periods.size
        val firstPeriodStartMs = newManifest.getPeriod(0).startMs
        var removedPeriodCount = 0
        // Counts the old leading periods that start before the new first period. For old starts of
        // 0, 10000 and 20000 ms and a new first start of 10000, `removedPeriodCount` is 1.
        while (removedPeriodCount < oldPeriodCount &&
            source.manifest.getPeriod(removedPeriodCount).startMs < firstPeriodStartMs
        ) {
            removedPeriodCount++
        }
        if (newManifest.isDynamic) {
            // A dynamic manifest that is out of sync or stale is reloaded instead of being used
            var reload = true
            // With 3 old periods, 1 removed and a new manifest of 1 period, 2 > 1, so the load is
            // treated as out of sync and reloaded.
            if (oldPeriodCount - removedPeriodCount > newManifest.periods.size) {
                LogUtil.warn("Loaded out of sync manifest")
            } else {
                val expiredPublishTimeUs = source.expiredManifestPublishTimeUs
                // Publish time is converted from ms to µs before comparing. When the threshold
                // holds the sentinel, every manifest passes, and a fresh one resets the retry
                // counter.
                if (expiredPublishTimeUs == -9223372036854775807L || newManifest.publishTimeMs * 1000L > expiredPublishTimeUs) {
                    source.staleManifestReloadAttempt = 0
                    reload = false
                } else {
                    LogUtil.warn(
                        "Loaded stale dynamic manifest: " + newManifest.publishTimeMs + ", " + source.expiredManifestPublishTimeUs
                    )
                }
            }
            if (reload) {
                // The post-increment compares the old attempt count and then increments it. Once
                // the attempts reach the policy minimum, a fatal `StaleManifestException` is set
                // and the old manifest stays in place.
                if (source.staleManifestReloadAttempt++ <
                    source.loadErrorHandlingPolicy.getMinimumLoadableRetryCount(parsingLoadable.type)
                ) {
                    // The delay is (attempt - 1) seconds, capped at 5000 ms: the first retry waits
                    // 0 ms, the third 2000 ms, and the sixth or any later one 5000 ms.
                    val delayMs = Math.min((source.staleManifestReloadAttempt - 1) * 1000, 5000).toLong()
                    source.handler.postDelayed(source.refreshManifestRunnable, delayMs)
                    return
                }
                source.manifestFatalError = StaleManifestException()
                return
            }
        }
        source.manifest = newManifest
        val wasLoadPending = source.manifestLoadPending
        // A pending load stays flagged only while manifests remain dynamic.
        source.manifestLoadPending = newManifest.isDynamic and wasLoadPending
        source.manifestLoadStartTimestampMs = elapsedRealtimeMs - loadDurationMs
        source.manifestLoadEndTimestampMs = elapsedRealtimeMs
        // Shifts the id base by the number of dropped leading periods.
        source.firstPeriodId += removedPeriodCount
        synchronized(source.manifestUriLock) {
            // Updates the manifest URI only when this load used the current URI. It prefers the
            // manifest's own location; otherwise the last opened URI is passed through `G1_2.o`.
            if (parsingLoadable.dataSpec.uri == source.manifestUri) {
                val location = source.manifest.location
                source.manifestUri =
                    if (location == null) G1_2.o(parsingLoadable.dataSource.lastOpenedUri) else location
            }
        }
        val currentManifest = source.manifest
        // The clock offset is resolved once, for dynamic manifests only. Each branch returns, so
        // `processManifest` at the end runs only for static manifests or when the offset is
        // already known.
        if (currentManifest.isDynamic && source.elapsedRealtimeOffsetMs == -9223372036854775807L) {
            val utcTiming = currentManifest.utcTiming
            if (utcTiming != null) {
                val scheme = utcTiming.schemeIdUri as String
                if (Objects.equals(scheme, "urn:mpeg:dash:utc:direct:2014") ||
                    Objects.equals(scheme, "urn:mpeg:dash:utc:direct:2012")
                ) {
                    try {
                        // The offset is the parsed server time minus the load end time. For
                        // example, 50000 - 20000 gives 30000 ms.
                        source.elapsedRealtimeOffsetMs =
                            MimeTypes.parseXsDateTime(utcTiming.value as String) - source.manifestLoadEndTimestampMs
                        source.processManifest(true)
                    } catch (e: ParserException) {
                        source.onUtcTimestampResolutionError(e)
                    }
                    return
                }
                if (Objects.equals(scheme, "urn:mpeg:dash:utc:http-iso:2014") ||
                    Objects.equals(scheme, "urn:mpeg:dash:utc:http-iso:2012")
                ) {
                    source.resolveUtcTimingElementHttp(utcTiming, Iso8601Parser())
                    return
                }
                if (Objects.equals(scheme, "urn:mpeg:dash:utc:http-xsdate:2014") ||
                    Objects.equals(scheme, "urn:mpeg:dash:utc:http-xsdate:2012")
                ) {
                    source.resolveUtcTimingElementHttp(utcTiming, XsDateTimeParser())
                    return
                }
                // Only the NTP schemes fall through to the NTP load below. Any other unknown
                // scheme is reported as an error.
                if (!Objects.equals(scheme, "urn:mpeg:dash:utc:ntp:2014") &&
                    !Objects.equals(scheme, "urn:mpeg:dash:utc:ntp:2012")
                ) {
                    source.onUtcTimestampResolutionError(IOException("Unsupported UTC timing scheme"))
                    return
                }
                source.loadNtpTimeOffset()
                return
            }
            // A dynamic manifest with no `utcTiming` element also falls back to NTP.
            source.loadNtpTimeOffset()
            return
        }
        source.processManifest(true)
    }

    /**
     * Forwards to the media source; the `released` flag is not passed on.
     */
    override fun onLoadCanceled(
        loadable: Loadable,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
        released: Boolean
    ) {
        val parsingLoadable = loadable as ParsingLoadable<*>
        (target as DashMediaSource).onLoadCanceled(parsingLoadable, elapsedRealtimeMs, loadDurationMs)
    }

    override fun onLoadStarted(
        loadable: Loadable,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
        retryCount: Int
    ) {
        val parsingLoadable = loadable as ParsingLoadable<*>
        val source = target as DashMediaSource
        val loadEventInfo: LoadEventInfo
        // A first attempt has read nothing yet, so only the data spec and start time are reported.
        // Retries also include the data source's URI, headers and byte count.
        if (retryCount == 0) {
            loadEventInfo = LoadEventInfo(parsingLoadable.dataSpec, elapsedRealtimeMs)
        } else {
            val dataSource = parsingLoadable.dataSource
            loadEventInfo = LoadEventInfo(
                parsingLoadable.dataSpec,
                dataSource.lastOpenedUri,
                dataSource.lastResponseHeaders,
                elapsedRealtimeMs,
                loadDurationMs,
                dataSource.bytesRead
            )
        }
        // Apart from the event info and type, only `retryCount` varies; the other trailing
        // arguments are fixed values.
        source.manifestEventDispatcher.loadStarted(
            loadEventInfo,
            parsingLoadable.type,
            -1,
            null,
            0,
            null,
            -9223372036854775807L,
            -9223372036854775807L,
            retryCount
        )
    }

    /**
     * Walks the whole cause chain. A parser, missing-file, cleartext or unexpected-loader error,
     * or a `DataSourceException` with reason 2008, at any depth gives a fatal do-not-retry action.
     * Otherwise the load is retried after min((errorCount - 1) * 1000, 5000) ms, so error 1 waits
     * 0 ms and error 7 waits 5000 ms.
     */
    override fun onLoadError(
        loadable: Loadable,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
        iOException: IOException,
        errorCount: Int
    ): LoadErrorAction {
        val parsingLoadable = loadable as ParsingLoadable<*>
        val source = target as DashMediaSource
        val dataSource = parsingLoadable.dataSource
        val loadEventInfo = LoadEventInfo(
            parsingLoadable.dataSpec,
            dataSource.lastOpenedUri,
            dataSource.lastResponseHeaders,
            elapsedRealtimeMs,
            loadDurationMs,
            dataSource.bytesRead
        )
        val type = parsingLoadable.type
        // Fatal errors anywhere in the cause chain disable retrying
        var cause: Throwable? = iOException
        var retryDelayMs = 0L
        while (true) {
            if (cause == null) {
                retryDelayMs = Math.min((errorCount - 1) * 1000, 5000).toLong()
                break
            }
            if (cause is ParserException || cause is FileNotFoundException ||
                cause is CleartextNotPermittedException || cause is UnexpectedLoaderException ||
                cause is DataSourceException && cause.reason == 2008
            ) {
                retryDelayMs = -9223372036854775807L
                break
            }
            cause = cause.cause
        }
        val action: LoadErrorAction =
            if (retryDelayMs == -9223372036854775807L) {
                Loader.DONT_RETRY_FATAL
            } else {
                LoadErrorAction(0, retryDelayMs, false)
            }
        // The error is reported as canceled exactly when the chosen action is not a retry.
        val wasCanceled = !action.isRetry()
        source.manifestEventDispatcher.loadError(loadEventInfo, type, iOException, wasCanceled)
        return action
    }

    /**
     * This and the other socket and SSL callbacks unwrap `target` through `AdapterHolder` and
     * `TaskRouter` to the `EventHandler`. Parameter order differs between callbacks and event
     * constructors, so check each call when editing.
     */
    override fun onSocketConnectAttempt(
        timeout: Long,
        host: String,
        port: Int
    ) {
        (((target as AdapterHolder).value as TaskRouter).eventHandler as EventHandler).onEvent(
            SocketConnectAttemptEvent(timeout, host, port)
        )
    }

    /**
     * The `IOException` is converted by `ErrorMapper` before the event is built, and the SSL
     * failure path below does the same.
     */
    override fun onSocketConnectFailure(
        port: Int,
        host: String,
        timeout: Long,
        iOException: IOException,
        timeTaken: Long
    ) {
        (((target as AdapterHolder).value as TaskRouter).eventHandler as EventHandler).onEvent(
            SocketConnectFailureEvent(port, timeout, timeTaken, ErrorMapper.map(iOException), host)
        )
    }

    override fun onSslSocketSuccess(
        port: Int,
        timeout: Long,
        timeTaken: Long,
        host: String
    ) {
        (((target as AdapterHolder).value as TaskRouter).eventHandler as EventHandler).onEvent(
            SslSocketSuccessEvent(port, timeTaken, timeout, host)
        )
    }

    override fun onSslSocketFailure(
        timeout: Long,
        port: Int,
        host: String,
        timeTaken: Long,
        th: Throwable
    ) {
        (((target as AdapterHolder).value as TaskRouter).eventHandler as EventHandler).onEvent(
            SslSocketFailureEvent(port, timeTaken, timeout, ErrorMapper.map(th), host)
        )
    }

    override fun onSslSocketAttempt(
        timeout: Long,
        host: String,
        port: Int
    ) {
        (((target as AdapterHolder).value as TaskRouter).eventHandler as EventHandler).onEvent(
            SslSocketAttemptEvent(timeout, host, port)
        )
    }

    override fun onSocketConnectSuccess(
        port: Int,
        timeout: Long,
        timeTaken: Long,
        host: String
    ) {
        (((target as AdapterHolder).value as TaskRouter).eventHandler as EventHandler).onEvent(
            SocketConnectSuccessEvent(port, timeout, timeTaken, host)
        )
    }

    override fun onConnectPacketSend() {
        val eventHandler = ((target as AdapterHolder).value as TaskRouter).eventHandler as EventHandler
        val event = ConnectPacketSendEvent()
        // The connection info is set to null before the event is sent.
        event.connectionInfo = null
        eventHandler.onEvent(event)
    }

    override fun onSslHandshakeSuccess(
        port: Int,
        timeout: Long,
        timeTaken: Long,
        host: String
    ) {
        (((target as AdapterHolder).value as TaskRouter).eventHandler as EventHandler).onEvent(
            SslHandshakeSuccessEvent(port, timeout, timeTaken, host)
        )
    }

    /**
     * Only `MqttException`s are handed to the scheduler's exception handling. Every failure is
     * passed to the host fallback policy and reported with its elapsed ms.
     */
    override fun onFailure(
        mqttToken: IMqttToken,
        th: Throwable
    ) {
        val mqttV3 = target as MqttConnectionV2
        val connectionLock = mqttV3.connectionLock
        try {
            if (th is MqttException) {
                mqttV3.scheduler.scheduleExceptionHandling(th, true)
            }
            mqttV3.hostFallbackPolicy.onConnectFailure(th)
            val eventHolder = mqttV3.config.eventHolder
            val serverUri = mqttV3.serverUri
            val elapsed = System.nanoTime() - mqttV3.connectStartTimeNanos
            eventHolder.onMqttConnectFailure(th, serverUri, TimeUnit.NANOSECONDS.toMillis(elapsed))
        } catch (e2: Exception) {
            mqttV3.logger.error(
                "MqttConnectionV2",
                "Exception in connect failure callback",
                e2
            )
        } finally {
            connectionLock.release()
        }
    }

    /**
     * Builds a send packet from the payload, which must be a `ByteArray`, together with the
     * current time, the QoS value and the topic, and passes it to the service messenger in a
     * bundle under "msg". It returns false, after logging, only when the send throws
     * `RemoteException`.
     */
    fun sendMessage(
        message: OutgoingMessage,
        topic: String,
        qos: QoS
    ): Boolean {
        val clientHolder = target as ClientHolder
        val payload = message.payload as ByteArray
        val client = clientHolder.client as AndroidMqttClient
        val packet = MqttSendPacket(payload, 0L, System.currentTimeMillis(), qos.value, topic)
        val msg = Message.obtain()
        msg.what = 4
        val bundle = Bundle()
        bundle.putParcelable("msg", packet)
        msg.data = bundle
        val messenger = client.serviceMessenger
        msg.replyTo = messenger
        return try {
            messenger.send(msg)
            true
        } catch (e: RemoteException) {
            client.logger.error("AndroidMqttClient", "Remote Service dead", e)
            false
        }
    }

    /**
     * The flag is added only when `condition` is true, and `target` must be the kind 5 builder.
     */
    fun setNewDatabase(flag: Int, condition: Boolean) {
        val flagSetBuilder = target as FlagSetBuilder
        if (condition) {
            flagSetBuilder.add(flag)
        }
    }

    /**
     * Under the registry lock, the list for the topic is replaced by a copy with the listener
     * appended. Adding the same listener twice stores it twice, and every call submits the
     * dispatch task.
     */
    fun addMessageListener(topic: String, messageListener: MessageListener) {
        val client = (target as ClientHolder).client as AndroidMqttClient
        val registry = client.listenerRegistry
        synchronized(registry) {
            val listeners = registry.listeners
            val current = listeners[topic]
            listeners[topic] = (current ?: emptyList()) + messageListener
            registry.executor.submit(registry.dispatchRunnable)
        }
    }

    /**
     * The first topic and the varargs are merged in order. The store's returned topics, not the
     * raw list, are sent with id 0.
     */
    fun subscribe(topic: String, vararg topics: String) {
        val clientHolder = target as ClientHolder
        val allTopics = arrayOf(topic, *topics)
        val client = clientHolder.client as AndroidMqttClient
        val list = listOf(*allTopics)
        val newTopics = client.subscriptionStore.subscribeTopics(list)
        client.serviceHandler.sendSubscribe(0L, newTopics)
    }

    /**
     * Building a map means that a topic repeated in the arguments keeps only its last QoS.
     */
    fun subscribeWithQos(topic: Pair<String, QoS>, vararg topics: Pair<String, QoS>) {
        val clientHolder = target as ClientHolder
        val allTopics = arrayOf(topic, *topics)
        val client = clientHolder.client as AndroidMqttClient
        val map = mapOf(*allTopics)
        val newTopics = client.subscriptionStore.subscribeTopicsWithQos(map)
        client.serviceHandler.sendSubscribeWithQos(0L, newTopics)
    }

    fun removeMessageListener(topic: String, messageListener: MessageListener) {
        val client = (target as ClientHolder).client as AndroidMqttClient
        val registry = client.listenerRegistry
        synchronized(registry) {
            val listeners = registry.listeners
            val current = listeners[topic]
            // `minus` drops only the first matching listener, and a topic whose list becomes
            // empty, or was never registered, is removed entirely.
            listeners[topic] = (current ?: emptyList()) - messageListener
            if (registry.listeners[topic]!!.isEmpty()) {
                registry.listeners.remove(topic)
            }
        }
    }
}
