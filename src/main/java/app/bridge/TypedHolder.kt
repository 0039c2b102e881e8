/*
 * Bundles many unrelated roles into one class: an integer type tag plus two untyped slots, first
 * and second, whose contents depend on which constructor built the instance. Each method casts the
 * slots to the types it expects, so a method only works on a holder built for its role; otherwise
 * the cast throws ClassCastException. Roles include MQTT subscribe callbacks, a token table
 * guarded by its own monitor, an HTTP stream opened and then closed, pooled per-view pre/post
 * actions, preference queries, saved-state save and restore, buffered event sinks, a method
 * channel, time-keyed motion events and view-to-window coordinate mapping. Several roles depend on
 * call order, such as openStream before closeStream and restoreState before the owner reaches
 * STARTED.
 */
package app.bridge

import analytics.EventLogger

import android.os.Bundle
import android.util.Log
import android.util.LongSparseArray
import android.util.SparseIntArray
import android.view.MotionEvent
import android.view.View

import androidx.work.impl.WorkDatabase

import breadcrumbs.BreadcrumbEventReceiver

import bundles.BundleFactory

import channels.BinaryMessageHandler
import channels.EventSink
import channels.MethodCallHandler
import channels.MethodChannel
import channels.StandardCodec
import channels.StreamHandler

import com.google.android.gms.internal.measurement.I1_2

import composition.MultiValueKey

import config.ConfigSource

import connection.MqttContext
import connection.MqttContextHolder

import containers.CollectionMarkers
import containers.MultiValueEntry
import containers.MultiValueMap
import containers.ObjectList
import containers.ObjectMap

import crash.OriginEventReceiver

import display.DisplayInfo

import events.EventHandler
import events.SubscribeEvent

import frames.FrameCallback

import geometry.GeometryUtils
import geometry.ViewTransformer

import graphics.MatrixUtils

import handlers.ReplyResult

import input.InputSource

import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.util.Arrays
import java.util.Hashtable
import java.util.Locale
import java.util.PriorityQueue
import java.util.Vector
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

import media.MediaSourceConfig
import media.MediaSourceFactory

import messaging.BinaryMessenger
import messaging.BinaryReply

import model.DataModel

import mqtt.MqttActionListener
import mqtt.MqttClientBase
import mqtt.MqttException
import mqtt.MqttToken

import app.hits.ServiceUnavailableException

import platform.PlatformViewCallback

import app.config.VideoPlayerHolder

import plugin.FlutterPluginHost

import recovery.ConnectionActions

import render.RenderNode

import room.RoomDatabase
import room.RoomStatement

import savedstate.SavedStateController

import stateregistry.SavedStateProvider
import stateregistry.SavedStateRegistryOwner

import tasks.MainThreadRunnable

import touch.TimedInput

import tuples.KeyValuePair

import validation.Checks

import video.VideoErrorEvent
import video.VideoEvent

import views.ViewInfo
import views.ViewKey

import wire.SubscribeAck
import wire.TokenBase
import wire.TopicToken

/**
 * Implements four callback interfaces so one object can be passed to the MQTT, stream,
 * view-transform and binary-message APIs. Only the overrides that match the constructor used will
 * find the slot types they cast to.
 */
@Suppress("UNCHECKED_CAST")
class TypedHolder : MqttActionListener, StreamHandler, ViewTransformer, BinaryMessageHandler {

    /**
     * Set by every constructor. The single-Int constructor allocates slots based on it, and
     * toString branches on 6 and 7.
     */
    @JvmField
    val type: Int

    /**
     * Untyped slot whose meaning depends on the constructor; methods cast it without checking the
     * type first.
     */
    @JvmField
    var first: Any? = null

    /**
     * Second untyped slot. Some methods assign it later, such as openStream, setEventSink,
     * onCancel and setError.
     */
    @JvmField
    var second: Any? = null

    /**
     * Stores all three values as given; the Boolean is never read and only keeps this signature
     * distinct from the others.
     */
    constructor(type: Int, first: Any?, second: Any?, unused: Boolean) {
        this.type = type
        this.first = first
        this.second = second
    }

    /**
     * Needs first to be an MqttContextHolder and second to be the topic-to-value map that was
     * subscribed. Each topic is matched by position to the granted QoS array in the SubscribeAck.
     * For example, topics [a, b] with grantedQos [1, 128] give success {a} and failed {b}.
     */
    override fun onSubscribeSuccess(iMqttToken: MqttToken) {
        val mqttConnection = first as MqttContextHolder
        val logger = mqttConnection.logger
        val connectionConfig = mqttConnection.config
        logger.info("MqttConnectionV2", "Subscribe successful. Connect Complete")
        val token = iMqttToken.internalToken
        // The token's user context must be a non-null MqttContext; its startTime is used with
        // System.nanoTime to time the subscribe.
        val userContext = token.userContext
            ?: throw NullPointerException("null cannot be cast to non-null type com.gojek.mqtt.connection.MqttContext")
        val startTime = (userContext as MqttContext).startTime
        val successTopics = LinkedHashMap<String, Any>()
        val failedTopics: MutableMap<String, Any> = LinkedHashMap()
        val topicMap = second as Map<String, Any>
        var index = 0
        for (topic in token.topics) {
            val subAck = token.response as? SubscribeAck
            val grantedQos = subAck?.grantedQos
            // If the response is not a SubscribeAck, or the array is shorter than the topic list,
            // qos is null and the topic counts as a success.
            val qos = if (grantedQos != null && index >= 0 && index < grantedQos.size) grantedQos[index] else null
            // topics granted QoS 128 are reported as failed
            if (qos == 128) failedTopics[topic] = topicMap[topic]!! else successTopics[topic] = topicMap[topic]!!
            index++
        }
        if (successTopics.isNotEmpty()) {
            val reporter = connectionConfig.reporter
            // Elapsed time is converted from nanoseconds to milliseconds; a start of 1_000_000_000
            // and a now of 1_250_000_000 give 250 ms.
            val elapsed = System.nanoTime() - startTime
            val toMillis = TimeUnit.NANOSECONDS.toMillis(elapsed)
            ((reporter.dispatcher as EventDispatcher).handler as EventHandler).onEvent(SubscribeEvent(successTopics, toMillis))
        }
        if (failedTopics.isNotEmpty()) {
            val reporter = connectionConfig.reporter
            val elapsed = System.nanoTime() - startTime
            val toMillis = TimeUnit.NANOSECONDS.toMillis(elapsed)
            reporter.reportSubscribeFailure(failedTopics, MqttException(32204), toMillis)
        }
        // Only granted topics are persisted. Resetting the shared retry counter to 0 gives the
        // next run of failures its full three retries again.
        mqttConnection.persistence.subscriptionStore().addSubscriptions(successTopics)
        (mqttConnection.retryCounter.counter as AtomicInteger).set(0)
    }

    /**
     * Shares the retry counter with onSubscribeSuccess. Failures 1 to 3 each schedule a
     * resubscribe of the same map with delay 10. The fourth failure in a row reports the failure
     * and reconnects instead. This method never resets the counter.
     */
    override fun onSubscribeFailure(iMqttToken: MqttToken, exception: Throwable) {
        val topicMap = second as Map<String, Any>
        val mqttConnection = first as MqttContextHolder
        val retryCounter = mqttConnection.retryCounter
        val scheduler = mqttConnection.scheduler
        val logger = mqttConnection.logger
        if ((retryCounter.counter as AtomicInteger).incrementAndGet() <= 3) {
            logger.debug("MqttConnectionV2", "Subscribe unsuccessful. Will retry again")
            scheduler.scheduleSubscribe(10L, topicMap)
            return
        }
        logger.debug("MqttConnectionV2", "Subscribe unsuccessful. Will reconnect again")
        // The user context is needed only on the reconnect path, to compute elapsed time for the
        // failure report.
        val userContext = iMqttToken.internalToken.userContext
            ?: throw NullPointerException("null cannot be cast to non-null type com.gojek.mqtt.connection.MqttContext")
        val context = userContext as MqttContext
        val reporter = mqttConnection.config.reporter
        val elapsed = System.nanoTime() - context.startTime
        reporter.reportSubscribeFailure(topicMap, exception, TimeUnit.NANOSECONDS.toMillis(elapsed))
        ConnectionActions.reconnect(scheduler)
    }

    /**
     * Sets read and connect timeouts of 20 000 ms. Reading responseCode makes the request and
     * waits for the status.
     */
    @Throws(IOException::class)
    fun openStream(urlString: String): InputStream = with(URL(urlString).openConnection() as HttpURLConnection) {
        readTimeout = 20000
        connectTimeout = 20000

        // The connection is stored before the status check, so closeStream can disconnect it even
        // when this method throws.
        first = this
        // Only exactly 200 returns a stream; other 2xx codes such as 204 fall into the error
        // branch as a plain IOException.
        if (responseCode == 200) {
            second = inputStream
            second as InputStream
        } else {
            throw when (responseCode) {
                // 404 and 503 map to distinct exception types so callers can tell a missing
                // resource from an unavailable service.
                404 -> FileNotFoundException("Bad response: $responseCode")
                503 -> ServiceUnavailableException("Bad response: $responseCode")
                else -> IOException("Bad response: $responseCode")
            }
        }
    }

    /**
     * Either slot may be null, for example after openStream threw on a non-200 status; then only
     * disconnect runs. Catching IOException from close means disconnect still runs when close
     * fails.
     */
    fun closeStream() {
        val connection = (first as HttpURLConnection?)

        try {
            val inputStream = (second as InputStream?)

            inputStream?.close()
        } catch (e: IOException) {
            // ignored
            "HttpUrlConnectionNetworkClient: Error when closing http input stream: ${e.message}"
        }

        connection?.disconnect()
    }


    /**
     * Starts from identity and then accumulates the view-to-window mapping into the caller's
     * array. Needs a holder from the FloatArray constructor, because mapPointToWindow casts first
     * and second to FloatArray and IntArray.
     */
    override fun transformMatrix(view: View, matrix: FloatArray) {
        MatrixUtils.resetToIdentity(matrix)
        mapPointToWindow(view, matrix)
    }

    companion object {
        @JvmField
        var instance: TypedHolder? = null

        /**
         * Creates dataType through its no-argument constructor. InstantiationException and
         * IllegalAccessException are subclasses of ReflectiveOperationException, so they must be
         * tested first to get their specific messages. Other reflective failures, such as a
         * missing constructor or one that throws, become "Linkage exception". A result that is not
         * a DataModel fails the cast and is wrapped in RuntimeException.
         */
        @JvmStatic
        fun createInstance(dataType: Class<*>): DataModel {
            return try {
                dataType.getDeclaredConstructor().newInstance() as DataModel
            } catch (e: Exception) {
                when (e) {
                    is InstantiationException ->
                        throw IllegalArgumentException("dataType doesn't have default constructor", e)
                    is IllegalAccessException ->
                        throw IllegalArgumentException("dataType default constructor is not accessible", e)
                    is ReflectiveOperationException ->
                        throw IllegalArgumentException("Linkage exception", e)
                    else -> throw RuntimeException(e)
                }
            }
        }
    }

    /**
     * Leaves both slots null; the Boolean is not read.
     */
    constructor(type: Int, unused: Boolean) {
        this.type = type
    }

    /**
     * The argument order is crossed: the render node goes into second and the input source into
     * first.
     */
    constructor(renderNode: RenderNode?, inputSource: InputSource?, unused: Int) {
        this.type = 9
        this.second = renderNode
        this.first = inputSource
    }

    /**
     * Again crossed: the first parameter lands in second.
     */
    constructor(secondValue: Any?, firstValue: Any?, type: Int) {
        this.type = type
        this.second = secondValue
        this.first = firstValue
    }

    /**
     * Allocates empty containers matching the casts of the methods for each tag. 12 gives the
     * time-keyed array and queue used by removeEventAt. 13 gives the map and list used by
     * setPostAction, removeTarget and takePendingAction. 14 gives the buffer drained by
     * setEventSink, and 22 the buffer drained by drainEvents.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            12 -> {
                first = LongSparseArray<MotionEvent>()
                second = PriorityQueue<Long>()
            }
            13 -> {
                first = ObjectMap<Any?, Any?>(0)
                second = ObjectList<Any?>(null)
            }
            14 -> first = ArrayList<Any?>()
            // Only second is allocated here; drainEvents returns early while first is still null.
            22 -> {
                second = ArrayList<Any?>()
            }
            23 -> {
                first = MultiValueMap<Any?, Any?>()
                second = MultiValueMap<Any?, Any?>()
            }
            else -> {
                val defaultInfo = DisplayInfo.DEFAULT
                first = SparseIntArray()
                second = defaultInfo
            }
        }
    }

    constructor(receiver: OriginEventReceiver?, source: ConfigSource?) {
        this.type = 3
        Checks.check(source)
        // Starts with an empty map and list; neither argument is stored.
        first = HashMap<Any?, Any?>()
        second = ArrayList<Any?>()
    }

    /**
     * saveState, initialize and restoreState all read the controller from first.
     */
    constructor(controller: SavedStateController) {
        this.type = 15
        first = controller
        second = SavedStateProviderHelper(controller)
    }

    /**
     * getLongPreference and runInTransaction read the database from first; runInTransaction reads
     * the insert adapter from second.
     */
    constructor(database: WorkDatabase) {
        this.type = 0
        first = database
        second = PreferenceInsertAdapter(database)
    }

    constructor(messenger: BinaryMessenger) {
        this.type = 17
        // The callback receives this holder, so method calls on the channel are routed back
        // through it. second stays null.
        val callback = PlatformViewCallback(this, 19)
        val channel = MethodChannel(messenger, "flutter/platform_views", StandardCodec.INSTANCE, null)
        first = channel
        channel.setMethodCallHandler(callback)
    }

    constructor(config: MediaSourceConfig, location: IntArray) {
        this.type = 4
        first = MediaSourceFactory.create(config)
        second = location
    }

    /**
     * first is a scratch 4x4 matrix that mapPointToWindow overwrites at every step; second
     * receives the window location from getLocationInWindow.
     */
    constructor(matrix: FloatArray) {
        this.type = 18
        first = matrix
        second = IntArray(2)
    }

    /**
     * Reuses the key's ViewInfo or takes one from the pool. Setting bit 8 marks the post action as
     * pending for takePendingAction and leaves any pre bit as it was.
     */
    fun setPostAction(holder: ViewKey, action: FrameCallback?) {
        val map = first as ObjectMap<ViewKey, ViewInfo>
        var viewInfo = map.get(holder)
        if (viewInfo == null) {
            viewInfo = ViewInfo.obtain()
            map.put(holder, viewInfo)
        }
        viewInfo.postInfo = action
        viewInfo.flags = viewInfo.flags or 8
    }

    /**
     * Returns null both when no row matches and when the stored value is SQL NULL.
     * assertNotMainThread rejects calls from the main thread.
     */
    fun getLongPreference(key: String?): Long? {
        val _statement = RoomStatement.acquire(1, "SELECT long_value FROM Preference where `key`=?")
        _statement.bindString(1, key)

        val __db = first as RoomDatabase

        __db.assertNotMainThread()
        val _cursor = __db.query(_statement)

        return try {
            if (_cursor.moveToFirst()) {
                if (_cursor.isNull(0)) {
                    null
                } else {
                    _cursor.getLong(0)
                }
            } else {
                null
            }
        } finally {
            _cursor.close()
            _statement.release()
        }

    }

    /**
     * Replays buffered events in order to the new sink, then clears the buffer and keeps the sink
     * in second. A null sink with a non-empty buffer throws at the !! before anything is cleared.
     */
    override fun setEventSink(arguments: Any?, eventSink: EventSink?) {
        val pending = first as ArrayList<Any?>
        val size = pending.size
        var index = 0
        while (index < size) {
            val event = pending[index]
            index++
            eventSink!!.success(event as Map<*, *>)
        }
        pending.clear()
        second = eventSink
    }

    /**
     * Drops only the sink; the buffered list in first is left as it is.
     */
    override fun onCancel() {
        second = null
    }

    /**
     * Needs second to be the MethodChannel, for its codec, and first to be the handler. A
     * RuntimeException from the handler becomes an error envelope carrying the message and stack
     * trace. Errors while decoding happen outside the try and propagate to the caller.
     */
    override fun onMessage(message: ByteBuffer?, reply: BinaryReply) {
        val codec = (second as MethodChannel).codec
        val call = codec.decodeMethodCall(message)
        try {
            (first as MethodCallHandler).onMethodCall(call, ReplyResult(this, reply, 1))
        } catch (e: RuntimeException) {
            reply.reply(codec.encodeErrorEnvelope(e.message, Log.getStackTraceString(e)))
        }
    }

    fun verifyMultiValue(key: MultiValueKey?) {
        val multiValueEntry = (second as MultiValueMap<Any?, Any?>).remove(key)

        if (multiValueEntry != null) {
            if (multiValueEntry !is MultiValueEntry<*>) {
                throw ClassCastException()
            } else {
                val content = multiValueEntry.content
                if (multiValueEntry.size > 0) {
                    content[0]
                        ?: throw NullPointerException("null cannot be cast to non-null type V of androidx.compose.runtime.collection.MultiValueMap")
                    throw ClassCastException()
                }
            }
        }
    }

    /**
     * Scans the list from the end and compares by reference. Only the last matching slot is marked
     * DELETED, and garbage is set so compaction happens later instead of shifting elements now.
     * The key's ViewInfo is then reset and returned to the pool.
     */
    fun removeTarget(holder: ViewKey) {

        val list = second as ObjectList<*>
        var index = list.size() - 1

        while (index >= 0) {
            if (holder !== list.valueAt(index)) {
                index--
                continue
            }
            val values = list.values
            val value = values[index]
            val deleted = CollectionMarkers.DELETED
            if (value !== deleted) {
                values[index] = deleted
                list.garbage = true
            }
            break
        }

        val viewInfo = (first as ObjectMap<ViewKey, ViewInfo>).remove(holder)
        if (viewInfo != null) {
            viewInfo.flags = 0
            viewInfo.preInfo = null
            viewInfo.postInfo = null
            ViewInfo.pool.release(viewInfo)
        }
    }

    /**
     * Clears bit 1 only and does nothing for an unknown key. The entry stays even if its flags
     * become 0.
     */
    fun clearPreFlag(holder: ViewKey) {
        val viewInfo = (first as ObjectMap<ViewKey, ViewInfo>).get(holder) ?: return

        viewInfo.flags = viewInfo.flags and 1.inv()
    }

    /**
     * which selects the pending action: 4 means pre and 8 means post. The pending bit is tested
     * and cleared before the argument is checked. A value whose bit is unset returns null instead
     * of throwing.
     */
    fun takePendingAction(holder: ViewKey, which: Int): FrameCallback? {
        val data = first as ObjectMap<ViewKey, ViewInfo>
        val index = data.indexOfKey(holder)
        if (index < 0) {
            return null
        } else {
            val info = data.valueAt(index) as ViewInfo?
            if (info == null || (info.flags and which) == 0) {
                return null
            } else {
                info.flags = info.flags and which.inv()
                val action: FrameCallback? = if (which == 4) {
                    info.preInfo
                } else {
                    if (which != 8) {
                        throw IllegalArgumentException("Must provide flag PRE or POST")
                    }

                    info.postInfo
                }

                // 12 is 4 or 8 combined. With flags 12, taking 8 leaves 4, so the entry stays;
                // taking 4 next leaves 0, so the entry is removed and recycled. Bit 1 alone does
                // not keep an entry.
                if ((info.flags and 12) == 0) {
                    data.removeAt(index)
                    info.flags = 0
                    info.preInfo = null
                    info.postInfo = null
                    ViewInfo.pool.release(info)
                }

                return action
            }
        }
    }

    /**
     * Ignores null; otherwise removes the token stored under the message's key.
     */
    fun removeByToken(message: TokenBase?) {
        if (message != null)
            removeClient(message.messageKey())
    }

    /**
     * Starts from any restored bundle that has not been consumed, then adds each provider's fresh
     * state. putAll runs first, so a provider overwrites a restored entry with the same key.
     */
    fun saveState(outBundle: Bundle) {
        val controller = first as SavedStateController
        val arrayOfPairs = arrayOf<KeyValuePair>()
        // Spreading an empty pair array yields an empty bundle to fill.
        val keys = BundleFactory.bundleOf(*Arrays.copyOf(arrayOfPairs, 0))
        val bundle = controller.restoredState as Bundle?

        if (bundle != null)
            keys.putAll(bundle)

        // Providers are read under the controller's lock so registrations cannot change the map
        // during iteration.
        synchronized(controller.lock) {
            for (entry in (controller.providers as LinkedHashMap<String, SavedStateProvider>).entries) {
                val key = entry.key
                val state = entry.value.saveState()
                keys.putBundle(key, state)
            }
        }

        // An empty result writes nothing, so outBundle gets no key at all.
        if (!keys.isEmpty) {
            outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", keys)
        }

    }

    /**
     * When the plugin host has no activity, nothing is posted and the command is dropped.
     */
    fun runOnMainThread(command: String?) {
        (second as FlutterPluginHost).activity?.runOnUiThread(MainThreadRunnable(2, this, command, false))
    }

    fun dispatchEvent(event: Int, params: Bundle) {
        val locale = Locale.US
        params.toString()
        // Events without a "name" are ignored; a missing "params" bundle becomes an empty one.
        val name = params.getString("name")
        if (name != null) {
            val bundle = params.getBundle("params") ?: Bundle()
            // The "_o" entry selects the receiver: "clx" goes to the receiver in first and
            // anything else to the one in second. A null receiver logs nothing.
            val receiver: EventLogger? = if ("clx" == bundle.getString("_o")) {
                first as OriginEventReceiver?
            } else {
                second as BreadcrumbEventReceiver?
            }

            receiver?.logEvent(name, bundle)
        }
    }

    fun initialize() {
        (first as SavedStateController).attach()
    }

    /**
     * Attaches the controller if needed before the checks, so attaching happens even when this
     * method then throws.
     */
    fun restoreState(savedState: Bundle?) {

        val controller = first as SavedStateController
        val owner = controller.owner as SavedStateRegistryOwner
        if (!controller.attached) {
            controller.attach()
        }

        // Restoring is allowed only while the owner's state compares below STARTED.
        if (owner.k().c.compareTo(androidx.lifecycle.o_2.STARTED) >= 0) {
            val message = "performRestore cannot be called when owner is " + owner.k().c
            throw IllegalStateException(message.toString())
        }
        // Allowed once: restored is set below even when savedState has no entry, so any second
        // call throws.
        if (controller.restored) {
            throw IllegalStateException("SavedStateRegistry was already restored.")
        }
        // restoredState stays null when there is no saved bundle or the key is absent; saveState
        // then starts from an empty bundle.
        controller.restoredState =
            if (savedState != null && savedState.containsKey("androidx.lifecycle.BundlableSavedStateRegistry.key"))
                I1_2.q("androidx.lifecycle.BundlableSavedStateRegistry.key", savedState)
            else null
        controller.restored = true
    }

    /**
     * first is the key-to-token Hashtable and second is the error set by setError. A pending error
     * is thrown instead of registering. The nested lock on the same table is reentrant, and a put
     * replaces any token already stored under the key.
     */
    fun registerToken(token: MqttToken, message: TokenBase) {
        synchronized(first as Hashtable<String, MqttToken>) {
            val error = second as MqttException?
            if (error != null) throw error
            val key = message.messageKey()
            synchronized(first as Hashtable<String, MqttToken>) {
                token.internalToken.key = key
                (first as Hashtable<String, MqttToken>).put(key, token)
            }
        }
    }

    /**
     * Locks the table and then the token, so the removal waits for anyone holding the token's
     * monitor. A null key or an absent entry returns null.
     */
    fun removeClient(key: String?): MqttToken? {
        if (key != null) {
            val table = first as Hashtable<String, MqttToken>
            synchronized(table) {
                val token = (first as Hashtable<String, MqttToken>).get(key)
                if (token != null) {
                    synchronized(token) {
                        return (first as Hashtable<String, MqttToken>).remove(key)
                    }
                }
            }
        }
        return null
    }

    /**
     * Written under the table's lock, so registerToken sees either the old or the new error and
     * never a partial state. Passing null clears it.
     */
    fun setError(exception: MqttException?) {
        synchronized(first as Hashtable<*, *>) { second = exception }
    }

    /**
     * The queue holds event times in ascending order. Older times are discarded from both
     * structures, the exact time is popped, and its event is returned and removed. With queue [10,
     * 20, 30] and time 20, 10 is dropped, the event at 20 is returned and [30] remains. With time
     * 15, 10 is dropped, 20 stays and null is returned.
     */
    fun removeEventAt(timedInput: TimedInput): MotionEvent? {
        val eventTime = timedInput.time
        val array = first as LongSparseArray<MotionEvent>
        return (second as PriorityQueue<Long>).run {

            while (!isEmpty() && peek() < eventTime) {
                array.remove(poll())
            }

            if (!isEmpty() && peek() == eventTime) {
                poll()
            }

            val result = array.get(eventTime)

            array.remove(eventTime)
            result
        }
    }

    /**
     * While first is null the buffered events wait. Otherwise each VideoErrorEvent is sent as
     * error "VideoError" with its message, other events are sent as success, and the buffer is
     * cleared after every event has been sent.
     */
    fun drainEvents() {
        val list = second as ArrayList<Any?>
        val holder = first as VideoPlayerHolder?
        if (holder == null) return else {
            val size = list.size
            for (index in 0 until size) {
                val event = list[index]
                if (event is VideoErrorEvent) {
                    (first as VideoPlayerHolder).run {
                        (eventSink as EventSink).error("VideoError", event.message, null)
                    }
                } else {
                    (first as VideoPlayerHolder).run {
                        (eventSink as EventSink).success(event as VideoEvent)
                    }
                }
            }
            list.clear()
        }
    }

    /**
     * endTransaction in finally commits only when setTransactionSuccessful was reached. If insert
     * throws, the transaction rolls back and the exception propagates.
     */
    fun runInTransaction(preference: Preference) {
        val db = first as RoomDatabase

        db.assertNotMainThread()
        db.beginTransaction()
        try {
            val adapter = second as PreferenceInsertAdapter
            adapter.insert(preference)

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Takes a snapshot under the table lock of tokens that are MqttClientBase instances and not
     * yet completed. The array is separate from the table, so later changes do not affect it.
     */
    fun getActiveClients(): Array<MqttClientBase> =
            synchronized(first as Hashtable<String, MqttToken>) {
                Vector<MqttClientBase>().let { tokens ->
                    (first as Hashtable<String, MqttToken>).elements().iterator().forEach { token ->
                        if (token != null && token is MqttClientBase && !token.internalToken.completed) {
                            tokens.addElement(token)
                        }
                    }
                    tokens.toTypedArray()
                }
            }

    override fun toString(): String =
            when (type) {
                // Lists each token's internal token in braces, one per line, using the platform
                // line separator. The table is locked while the list is built.
                6 -> {
                    val separator = System.getProperty("line.separator", "\n")
                    StringBuffer().let { buffer ->
                        synchronized(first as Hashtable<String, MqttToken>) {
                            (first as Hashtable<String, MqttToken>).elements().iterator().forEach { element ->
                                buffer.append("{${element.internalToken}}$separator")
                            }
                            buffer.toString()
                        }
                    }
                }
                // Joins both slots as "first, second"; a null slot prints as "null".
                7 -> "${first as String?}, ${second as String?}"
                else -> super.toString()
            }

    /**
     * The key is the decimal text of messageId, for example 42 gives "42". The check and insert
     * happen under one lock, so concurrent calls with the same id share a single token.
     */
    fun getOrCreateClient(message: TopicToken): MqttClientBase {
        val table = first as Hashtable<String, MqttToken>
        synchronized(table) {
            val key = Integer(message.messageId).toString()
            if ((first as Hashtable<String, MqttToken>).containsKey(key)) {
                return (first as Hashtable<String, MqttToken>).get(key) as MqttClientBase
            } else {
                val token = MqttClientBase()
                token.internalToken.key = key
                (first as Hashtable<String, MqttToken>).put(key, token)
                return token
            }
        }
    }

    /**
     * Recurses up to the root first, so ancestor transforms are applied to coords before this
     * view's own. Each step resets the shared scratch matrix before use; the recursion has
     * finished with it before this frame reuses it.
     */
    fun mapPointToWindow(view: View, coords: FloatArray) {

        val temp = first as FloatArray
        val parent = view.parent
        if (parent is View) {
            mapPointToWindow(parent, coords)
            val scrollX = -view.scrollX.toFloat()
            val scrollY = -view.scrollY.toFloat()

            // reset to identity, translate by (x, y) and apply to coords
            MatrixUtils.resetToIdentity(temp)
            // On a fresh identity, the products leave temp[12] equal to the x offset and temp[13]
            // equal to the y offset; scrollX 5 gives -5. This builds a pure translation matrix.
            if (temp.size >= 16) {
                val m12 = temp[0] * scrollX + temp[4] * scrollY + temp[8] * 0.0f + temp[12]
                val m13 = temp[1] * scrollX + temp[5] * scrollY + temp[9] * 0.0f + temp[13]
                val m14 = temp[2] * scrollX + temp[6] * scrollY + temp[10] * 0.0f + temp[14]
                val m15 = temp[3] * scrollX + temp[7] * scrollY + temp[11] * 0.0f + temp[15]
                temp[12] = m12
                temp[13] = m13
                temp[14] = m14
                temp[15] = m15
            }
            GeometryUtils.multiply(coords, temp)

            // After undoing its own scroll, a child is shifted by its left and top within the
            // parent.
            val left = view.left.toFloat()
            val top = view.top.toFloat()
            MatrixUtils.resetToIdentity(temp)
            if (temp.size >= 16) {
                val m12 = temp[0] * left + temp[4] * top + temp[8] * 0.0f + temp[12]
                val m13 = temp[1] * left + temp[5] * top + temp[9] * 0.0f + temp[13]
                val m14 = temp[2] * left + temp[6] * top + temp[10] * 0.0f + temp[14]
                val m15 = temp[3] * left + temp[7] * top + temp[11] * 0.0f + temp[15]
                temp[12] = m12
                temp[13] = m13
                temp[14] = m14
                temp[15] = m15
            }
            GeometryUtils.multiply(coords, temp)
        } else {
            // For the top view, its window position from getLocationInWindow takes the place of
            // left and top.
            val location = second as IntArray
            view.getLocationInWindow(location)

            val left = -view.scrollX.toFloat()
            val top = -view.scrollY.toFloat()

            MatrixUtils.resetToIdentity(temp)
            if (temp.size >= 16) {
                val m12 = temp[0] * left + temp[4] * top + temp[8] * 0.0f + temp[12]
                val m13 = temp[1] * left + temp[5] * top + temp[9] * 0.0f + temp[13]
                val m14 = temp[2] * left + temp[6] * top + temp[10] * 0.0f + temp[14]
                val m15 = temp[3] * left + temp[7] * top + temp[11] * 0.0f + temp[15]
                temp[12] = m12
                temp[13] = m13
                temp[14] = m14
                temp[15] = m15
            }
            GeometryUtils.multiply(coords, temp)

            val x = location[0].toFloat()
            val y = location[1].toFloat()

            MatrixUtils.resetToIdentity(temp)
            if (temp.size >= 16) {
                val m12 = temp[0] * x + temp[4] * y + temp[8] * 0.0f + temp[12]
                val m13 = temp[1] * x + temp[5] * y + temp[9] * 0.0f + temp[13]
                val m14 = temp[2] * x + temp[6] * y + temp[10] * 0.0f + temp[14]
                val m15 = temp[3] * x + temp[7] * y + temp[11] * 0.0f + temp[15]
                temp[12] = m12
                temp[13] = m13
                temp[14] = m14
                temp[15] = m15
            }
            GeometryUtils.multiply(coords, temp)
        }

        // A non-identity view matrix, such as a rotation or scale, is copied into temp and applied
        // last.
        val matrix = view.matrix

        if (!matrix.isIdentity) {
            MatrixUtils.setFromMatrix(temp, matrix)
            GeometryUtils.multiply(coords, temp)
        }
    }
}
