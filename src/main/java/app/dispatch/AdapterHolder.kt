/*
 * Wraps one untyped delegate object and implements many unrelated interfaces by casting that
 * delegate to whatever type each method needs, so a given instance only works for the methods
 * matching the delegate it was built with. The groups are event emission through a router or event
 * bus, a Hashtable-backed key store, WebVTT cue parsing from length-prefixed boxes, audio
 * attribute building, JSON serialization, a one-way Binder call, and a task continuation. The
 * delegate is the only per-instance state: the kind-code constructor chooses it, and reset swaps
 * it for a fresh Hashtable. A method called against the wrong delegate type fails with a
 * ClassCastException, and against a null delegate with a NullPointerException, unless it handles
 * null itself. The companion holds a shared instance slot and turns network capabilities into
 * transport names.
 */
package app.dispatch

import android.content.Context
import android.media.AudioAttributes
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.util.SparseArray
import androidx.media.AudioAttributesImpl
import androidx.media.AudioAttributesImplApi21
import app.analytics.EventLogger
import app.analytics.Receiver
import app.async.BundleFactory
import app.auth.Token
import app.binder.RequestBuilder
import app.binder.ServiceStub
import app.bridge.EventBus
import app.bridge.TaskRouter
import app.channel.PlatformMessageSink
import app.channel.StreamEventSink
import bridge.ClientHolder
import app.config.ClientConfig
import app.cue.Cue
import app.cue.CueDraft
import app.events.BooleanEvent
import app.events.ErrorEvent
import app.events.EventSink
import app.events.ExceptionEvent
import app.events.KeepAliveFoundEvent
import app.events.NamedEvent
import app.events.NamedLongEvent
import app.events.NamedStringEvent
import app.events.NamedTimingEvent
import app.events.NullEvent
import app.events.TimingEvent
import app.events.TopicsErrorEvent
import app.events.TopicsEvent
import app.ids.Identifiers
import app.inject.InstanceProvider
import app.json.JsonSettings
import app.json.JsonWriter
import app.keepalive.KeepAliveTracker
import app.lifecycle.Stoppable
import app.listeners.ListenerHolder
import app.lookup.Lookup
import app.media.ByteReader
import app.media.MimeTypes
import app.media.ResultConsumer
import app.messages.StoredMessage
import app.parcel.ParcelHelper
import app.persistence.Handle
import app.persistence.Listener
import app.remote.Acceptor
import app.service.ParcelableData
import app.service.ParcelableRequest
import app.session.Session
import app.source.HandleSource
import app.spec.Spec
import app.state.StateProvider
import app.status.Status
import app.status.StatusConfig
import app.stream.StreamHandler
import app.subtitle.Closer
import app.subtitle.CueGroup
import app.subtitle.OutputOptions
import app.tasks.Callback
import app.tasks.CompletedTask
import app.tasks.Pending
import app.tasks.Task
import app.tasks.Waiter
import app.transport.TransportFactory
import app.util.Utils
import app.webvtt.CueBuilder
import app.webvtt.CueParser
import com.google.android.gms.internal.measurement.x_2
import mqtt.Endpoint
import java.io.IOException
import java.io.StringWriter
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.Hashtable
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.regex.Pattern

/**
 * The delegate is public and mutable, so any caller can replace it; each method reads it at call
 * time, so a later replacement changes which methods work.
 */
class AdapterHolder(@JvmField var delegate: Any?) :
    Acceptor, PlatformMessageSink, StreamHandler, Waiter, Pending, Closer,
    Lookup, HandleSource, Listener, Stoppable {

    companion object {
        /**
         * Volatile makes a write from one thread visible to reads on other threads; nothing in
         * this class assigns it.
         */
        @Volatile
        @JvmField
        var instance: AdapterHolder? = null

        // Names the transports of an internet-capable network, or "none".
        @JvmStatic
        fun getTransportNames(capabilities: NetworkCapabilities?): ArrayList<String> {
            // One network can yield several names, for example a Wi-Fi network that also carries a
            // VPN transport adds an entry for each.
            val activeNetworkTypes = ArrayList<String>()
            if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)) {
                    activeNetworkTypes.add("wifi")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    activeNetworkTypes.add("ethernet")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                    activeNetworkTypes.add("")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    activeNetworkTypes.add("mobile")
                }
                if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    activeNetworkTypes.add("bluetooth")
                }
                // The SDK check comes first, so platforms below level 35 never query that
                // transport.
                if (Build.VERSION.SDK_INT >= 35 && capabilities.hasTransport(10)) {
                    activeNetworkTypes.add("satellite")
                }
                // "other" is added only when the network has internet but none of the transports
                // above matched.
                if (activeNetworkTypes.isEmpty() && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    activeNetworkTypes.add("other")
                }
                if (activeNetworkTypes.isEmpty()) {
                    activeNetworkTypes.add("none")
                }
            } else {
                // A null capabilities object or a network without internet capability yields the
                // single entry "none".
                activeNetworkTypes.add("none")
            }
            return activeNetworkTypes
        }
    }

    // Picks the delegate object from a kind code.
    constructor(code: Int) : this(null) {
        // Code 1 gives an AudioAttributes builder for withUsage and buildAudioAttributes, 15 a
        // byte reader for parse, and 21 a SparseArray; any other code, such as 0, falls back to a
        // HashMap.
        when (code) {
            1 -> this.delegate = AudioAttributes.Builder()
            15 -> this.delegate = ByteReader()
            21 -> this.delegate = SparseArray<Any>()
            else -> this.delegate = HashMap<Any, Any>()
        }
    }

    /**
     * Leaves the delegate null, which only getConfig, accept and then tolerate; every other method
     * needs a delegate assigned first.
     */
    constructor() : this(null)

    /**
     * The emitters expect a TaskRouter whose primary is an EventSink, and most also expect its
     * secondary to be a StateProvider, whose state is read at the moment the event is sent.
     */
    fun emitEvent(eventName: String?) { val router = (delegate as TaskRouter); (router.primary as EventSink).onEvent(NamedEvent(eventName, (router.secondary as StateProvider).currentState())) }
    fun emitError(error: Throwable, module: Endpoint?, clientId: Long) { val router = (delegate as TaskRouter); (router.primary as EventSink).onEvent(ErrorEvent(Utils.describe(error), (router.secondary as StateProvider).currentState(), module, clientId)) }
    /**
     * Unlike the other emitters, this one reads no state and sends an event whose payload is
     * explicitly cleared to null.
     */
    fun emitNullEvent() { val router = (delegate as TaskRouter); val event = NullEvent(); event.payload = null; (router.primary as EventSink).onEvent(event) }
    /**
     * Both topic emitters describe the error through Utils.describe and pass the id along without
     * reading any router state.
     */
    fun emitTopicsError(topics: MutableMap<String?, Int?>, error: Throwable, id: Long) { val router = (delegate as TaskRouter); (router.primary as EventSink).onEvent(TopicsEvent(topics, Utils.describe(error), id)) }
    fun emitTopicsSetError(topics: MutableSet<String?>, error: Throwable, id: Long) { val router = (delegate as TaskRouter); (router.primary as EventSink).onEvent(TopicsErrorEvent(topics, Utils.describe(error), id)) }
    fun emitBooleanEvent(flag: Boolean, module: Endpoint?) { val router = (delegate as TaskRouter); (router.primary as EventSink).onEvent(BooleanEvent(flag, (router.secondary as StateProvider).currentState(), module)) }
    /**
     * Expects a ClientHolder; the log entry and event are always sent, while the keep-alive search
     * is stopped and its scheduler disabled only when a tracker exists.
     */
    fun logOptimalKeepAlive(id: Int, min: Int, max: Int) { val holder = (delegate as ClientHolder); (holder.config as ClientConfig).logger.log("MqttClient", "Optimal KA found: $id"); (holder.eventBus as EventBus).onEvent(KeepAliveFoundEvent(id, min, max)); val tracker = (holder.keepAliveTracker as KeepAliveTracker?); if (tracker == null) return; tracker.searching = false; tracker.scheduler.setEnabled(false) }
    fun withUsage(usage: Int): AdapterHolder = setUsage2(usage)

    fun buildAudioAttributes(): AudioAttributesImpl {
        // Each call builds new platform attributes from the builder's current settings, so usages
        // set after one build appear only in later builds.
        val platformAttrs = (delegate as AudioAttributes.Builder).build()
        return AudioAttributesImplApi21(platformAttrs)
    }

    /**
     * Returns null when the delegate is null; any other delegate type makes the cast throw.
     */
    fun getConfig(): StatusConfig? = this.delegate as StatusConfig?
    fun getSpec(): Spec? = null

    fun getUuid(): UUID {
        return Identifiers.DEFAULT_UUID
    }

    fun getVersion(): Int = 1

    /**
     * Expects JsonSettings as the delegate; an IOException leaves partial text in out, while other
     * exceptions, including a failed cast, propagate to the caller.
     */
    fun serialize(value: Any?): String {
        val out = StringWriter()
        try {
            val settings = delegate as JsonSettings
            val writer = JsonWriter(out, settings.objectEncoders, settings.valueEncoders, settings.fallbackEncoder, settings.ignoreNullValues)
            writer.write(value)
            writer.finish()
            writer.output.flush()
        } catch (e: IOException) {
            // Whatever was written before the error is returned.
        }
        return out.toString()
    }
    /**
     * Usage 16 is stored as 12, while any other value, for example 1, is set unchanged; returning
     * this lets calls be chained before buildAudioAttributes.
     */
    fun setUsage2(usage: Int): AdapterHolder { val u = if (usage == 16) 12 else usage; (delegate as AudioAttributes.Builder).setUsage(u); return this }
    /**
     * Clears the sink that onListen stored, so the ListenerHolder stops holding a reference to the
     * listener.
     */
    override fun onCancel() = run { (delegate as ListenerHolder).eventSink = null; Unit }
    fun onComplete(status: Status?) {}
    fun onAck(status: Status?) {}
    // Reads "vttc" cue boxes; their "sttg" children hold settings and "payl" children the cue text.
    override fun parse(bytes: ByteArray?, offset: Int, length: Int, options: OutputOptions?, consumer: ResultConsumer?) { val out = delegate as ByteReader; out.reset(bytes, offset + length); out.setPosition(offset); val cueList = ArrayList<Cue>(); while (out.bytesLeft() > 0) { Utils.checkState("Incomplete Mp4Webvtt Top Level box header found.", out.bytesLeft() >= 8); val cue_box_size = out.readInt(); val head = out.readInt(); var remainingCueBoxBytes = cue_box_size - 8; Utils.checkState("Invalid Mp4Webvtt Top Level box size found.", cue_box_size >= 8 && remainingCueBoxBytes <= out.bytesLeft()); if (head == 1987343459) { var cueText: CharSequence? = null; var builder: CueDraft? = null; while (remainingCueBoxBytes > 0) { Utils.checkState("Incomplete vtt cue box header found.", remainingCueBoxBytes >= 8); val boxSize = out.readInt(); val child = out.readInt(); remainingCueBoxBytes -= 8; val payloadLength = boxSize - 8; Utils.checkState("Invalid vtt cue box size found.", boxSize >= 8 && payloadLength <= remainingCueBoxBytes); val data = out.data; val position = out.position; val defaultType = MimeTypes.DEFAULT; val payload = String(data, position, payloadLength, Charsets.UTF_8); out.skipBytes(payloadLength); remainingCueBoxBytes -= payloadLength; if (child == 1937011815) { val settingsBuilder = CueBuilder(); CueParser.parseSettings(payload, settingsBuilder); builder = settingsBuilder.toDraft() } else if (child == 1885436268) { cueText = CueParser.parseText(null, Collections.EMPTY_LIST, payload.trim { it <= ' ' }) } }; if (cueText == null) cueText = ""; var cue: Cue; if (builder != null) { builder.text = cueText; builder.alignment = null; cue = builder.build() } else { val pattern: Pattern = CueParser.CUE_PATTERN; val builder2 = CueBuilder(); builder2.text = cueText; cue = builder2.toDraft().build() }; cueList.add(cue) } else { out.skipBytes(remainingCueBoxBytes) } }; consumer!!.accept(CueGroup(-9223372036854775807L, -9223372036854775807L, cueList)) }

    /**
     * Stores the listener on the ListenerHolder delegate, replacing any earlier one; the source
     * argument is ignored.
     */
    override fun onListen(source: Any?, listener: StreamEventSink?) = run { (delegate as ListenerHolder).eventSink = listener; Unit }
    override fun getMode() = 2
    /**
     * The key-store methods share one Hashtable delegate; Hashtable rejects null keys and values
     * with a NullPointerException, so null arguments fail here and in the lookups below.
     */
    override fun put(key: String?, value: StoredMessage?) = run { (delegate as Hashtable<String?, Any?>).put(key, value); Unit }
    /**
     * Each completed task lowers the latch by one, so a latch created with a count of 3 releases
     * its waiters after the third completion.
     */
    override fun onTaskComplete(task: Task?) = run { (delegate as CountDownLatch).countDown(); Unit }
    override fun containsKey(key: String?) = (delegate as Hashtable<String?, Any?>).containsKey(key)
    /**
     * An absent key yields null rather than an error.
     */
    override fun fetch(key: String?) = (delegate as Hashtable<String?, Any?>)[key] as Handle?
    override fun handleBundle(bundle: Bundle?) = run { ((delegate as Receiver) as EventLogger).logEvent("", "", bundle); Unit }

    /**
     * A leading 1 or 0 marks whether the data object follows, letting the receiver tell a null
     * request from an empty one. The transaction sends no reply parcel, and the parcel is recycled
     * in the finally block even if transact throws. In that case setResult is never reached and
     * the callback stays incomplete.
     */
    override fun accept(delegator: Any?, next: Any?) { val client: ParcelableRequest = delegator as RequestBuilder; val completion = next as Callback; val proxy: x_2 = client.getService() as ServiceStub; val data = delegate as ParcelableData?; val parcel = Parcel.obtain(); parcel.writeInterfaceToken(proxy.g); val flags = ParcelHelper.FLAGS; if (data == null) { parcel.writeInt(0) } else { parcel.writeInt(1); data.writeToParcel(parcel, 0) }; try { proxy.f.transact(1, parcel, null, 1) } finally { parcel.recycle() }; completion.setResult(null) }
    /**
     * A null token returns an empty result without touching the router; otherwise the session is
     * prepared, its stored key is overwritten with null and its listener is completed, and that
     * path also returns an empty result.
     */
    override fun then(source: Any?): CompletedTask { val token = source as Token?; val router = delegate as TaskRouter?; if (token == null) return BundleFactory.forResult(null); val session = router!!.secondary as Session; Session.prepare(session); session.storage.write(session.settings.key, null); session.listener.complete(null); return BundleFactory.forResult(null) }

    /**
     * The report methods expect an EventBus delegate and mark every event they build with true;
     * only the exception event adds a description of the cause.
     */
    override fun reportException(topic: String?, qos: Long, cause: Throwable, messageId: Long) = run { (delegate as EventBus).onEvent(ExceptionEvent(topic, qos, messageId, Utils.describe(cause), true)); Unit }
    override fun reportNamedLong(clientId: Long, key: String?) = run { (delegate as EventBus).onEvent(NamedLongEvent(clientId, key, true)); Unit }
    override fun reportNamedTiming(key: String?, clientId: Long, value: Long) = run { (delegate as EventBus).onEvent(NamedTimingEvent(clientId, value, key, true)); Unit }
    override fun reportNamedString(priority: Long, value: String?) = run { (delegate as EventBus).onEvent(NamedStringEvent(priority, value, true)); Unit }
    override fun reportTiming(priority: Long, value: Long) = run { (delegate as EventBus).onEvent(TimingEvent(priority, value, true)); Unit }

    override fun remove(key: String?) = run { (delegate as Hashtable<String?, Any?>).remove(key); Unit }
    override fun clear() = (delegate as Hashtable<String?, Any?>).clear()
    override fun keys() = (delegate as Hashtable<String?, Any?>).keys()

    /**
     * Both arguments are ignored and whatever delegate was held is discarded, so after this call
     * the Hashtable methods work on any holder and the other methods' casts fail.
     */
    override fun reset(key: String?, value: String?) { delegate = Hashtable<String?, Any?>() }
    /**
     * Unlike reset, this keeps the same table object and only empties it, so any other holder of
     * that table sees the entries vanish too.
     */
    override fun close() = (delegate as Hashtable<String?, Any?>).clear()

    override fun get(): Any {
        // Each call asks the provider for a Context and builds a new TransportFactory, so repeated
        // calls never share a factory.
        val context = (delegate as InstanceProvider).get() as Context?
        val version = TransportFactory.SCHEMA_VERSION; return TransportFactory(version, context, "com.google.android.datatransport.events")
    }
    /**
     * Reports false for every key, including null.
     */
    fun hasOption(key: String?): Boolean = false
}
