/*
 * Each instance plays one of many unrelated roles, chosen by the constructor that builds it. The
 * two untyped slots, base and callback, hold that role's state, and every method casts them back
 * to the types it expects. The roles include a copy-on-write key-value store, registries for
 * crypto primitive constructors and wrappers, a location-listener registration bridge, and
 * method-channel handlers for sharing and keyboard state. Others are crash-report cleanup and
 * settings-fetch continuations, playlist parser wrappers, key-parameter building and lazy
 * extractor loading. A method called on an instance built for a different role fails at its first
 * cast.
 */
package app.bridge

import analytics.AnalyticsRuntime
import analytics.CompositeAdapter
import analytics.EventHook
import android.animation.Animator
import android.animation.AnimatorSet
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.view.View
import android.view.animation.Animation
import androidx.work.impl.WorkDatabase_Impl
import channel.CallHandler
import channel.CallResult
import channel.MessageReply
import channel.MethodInvocation
import channelimpl.ConfigurationRecord
import channelimpl.ResultHandle
import checks.Guards
import collect.ImmutableCopies
import collect.ItemCollection
import com.google.android.gms.internal.measurement.N1_2
import com.google.android.gms.internal.measurement.T_2
import com.google.android.gms.internal.measurement.x_2
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import com.google.crypto.tink.internal.A_2
import com.google.crypto.tink.internal.C_2
import com.google.crypto.tink.internal.D_2
import com.google.crypto.tink.internal.E_2
import common.ConfigurationQueue
import common.SampleBuffer
import crash.CrashController
import crash.IoHelper
import crash.SettingsCall
import crashfiles.ReportFiles
import crashfiles.ReportPersistence
import decoding.DecoderStats
import dev.fluttercommunity.plus.share.SharePlusPendingIntent
import events.EventHandler
import extensions.ExtensionLoader
import extractor.DiscardingTarget
import extractor.StreamExtractor
import extractor.TrackTarget
import holders.HolderRef
import input.KeyboardHost
import java.io.File
import java.io.FileWriter
import java.lang.reflect.Constructor
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.Collections
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import keyboard.EmbedderResponder
import keyboard.KeyResponder
import keyconfig.KeyParameters
import keyconfig.KeyVariant
import lazyinit.DeferredInit
import loading.LoadableParser
import location.CallbackTransport
import location.InternalRequest
import location.LocationClient
import location.LocationService
import location.ParcelWriter
import location.RegistrationRequest
import location.StatusCallbackStub
import location.UpdateCallback
import location.UpdateRequest
import logging.Logs
import messages.MessageErrors
import observers.DefaultObserver
import org.json.JSONException
import org.json.JSONObject
import parsing.SettingsJsonTransform
import persistence.BoundQuery
import persistence.QueryDatabase
import playlist.MediaPlaylist
import playlist.MultivariantPlaylist
import playlist.PlaylistParserFactory
import registry.Registration
import remote.ListenerId
import remote.RemoteInvocation
import reply.ResultListener
import results.CompletedResults
import settingsdata.RequestInfo
import settingsdata.SettingsParser
import settingsdefault.DefaultParser
import settingsio.SettingsFile
import settingsv3.VersionThreeParser
import shareapi.ShareHandler
import sharestate.ShareCallbackManager
import store.KeyValueStore
import store.StoreObserver
import store.StoreSnapshot
import support.DispatchRunnable
import support.KeyDispatcher
import support.SettingsController
import tasks.AsyncResult
import tasks.ChainedResult
import tasks.ResultSource
import tasks.SuccessStep
import timing.TimeProvider
import workers.CrashWorkers

/**
 * Only then and onMethodCall branch on classType; every other method assumes the instance was
 * built for its role and reads base and callback directly.
 */
open class TaskRouter : SuccessStep, PlaylistParserFactory, CallHandler, MessageReply, KeyValueStore, RemoteInvocation,
    ResultListener, EventHook {
    // Selects which of the merged roles this instance plays.
    val classType: Int
    /**
     * Main role object. Its runtime type depends on the constructor: a StoreSnapshot for the store
     * role, a key size for build, a parser factory for the playlist wrappers. The store and
     * key-size methods replace it instead of mutating it.
     */
    var base: Any? = null
    /**
     * Secondary role object, for example the observer, the extractor load-failure flag or the
     * adapter that receives delivered results.
     */
    var callback: Any? = null

    /**
     * Puts first into callback and second into base, the opposite order from the (first, second,
     * type) constructor below.
     */
    constructor(type: Int, first: Any?, second: Any?, flag: Boolean) {
        classType = type
        callback = first
        base = second
    }

    constructor(type: Int, flag: Boolean) {
        classType = type
    }

    /**
     * Puts first into base and second into callback.
     */
    constructor(first: Any?, second: Any?, type: Int) {
        classType = type
        base = first
        callback = second
    }

    /**
     * Both slots end up holding the same application context, and a null application context
     * throws with the given message.
     */
    constructor(con: Context) {
        classType = 20
        Guards.notNull(con)
        val context = con.applicationContext
        Guards.notNullOrThrow(context, "Application context can't be null")
        this.base = context
        this.callback = context
    }

    /**
     * Keeps the URL in callback and the registration in base.
     */
    constructor(url: String, registration: Registration, parser: DefaultParser) {
        classType = 8
        callback = url
        base = registration
    }

    constructor(shareHandler: ShareHandler?, manager: ShareCallbackManager) {
        classType = 10
        base = shareHandler
        callback = manager
    }

    /**
     * Opens two private preference files: one scoped by prefix in base and the unscoped one in
     * callback. For example, prefix "abc" opens "FlutterSecureStorageConfiguration:abc".
     */
    constructor(con: Context, prefix: String) {
        classType = 26
        base = con.getSharedPreferences(
            "FlutterSecureStorageConfiguration:$prefix",
            Context.MODE_PRIVATE
        )
        callback = con.getSharedPreferences(
            "FlutterSecureStorageConfiguration",
            Context.MODE_PRIVATE
        )
    }

    /**
     * The empty map in base is what onMethodCall returns until it is replaced by a pressed-key
     * snapshot.
     */
    constructor(host: KeyboardHost) {
        classType = 16
        callback = host
        base = HashMap<Any?, Any?>()
    }

    /**
     * The database in base is the one getTagsForWorkSpecId queries.
     */
    constructor(database: WorkDatabase_Impl) {
        classType = 0
        base = database
        callback = InsertAdapter(database, 6)
        SharedStatement(database, 20)
    }

    constructor(eventHandler: EventHandler, shareHandler: ShareHandler?) {
        classType = 5
        base = eventHandler
        callback = shareHandler
    }

    /**
     * Type 19 starts as an empty immutable snapshot with its observer, for the store methods. Any
     * other type gets two empty hash maps, the shape the primitive registries expect.
     */
    constructor(type: Int) {
        classType = type
        when (type) {
            19 -> {
                base = StoreSnapshot(emptyMap<Any?, Any?>())
                callback = DefaultObserver(3)
            }
            else -> {
                base = HashMap<Any?, Any?>()
                callback = HashMap<Any?, Any?>()
            }
        }
    }

    /**
     * HashMap(map) makes shallow copies, so registrations through this instance land in the copies
     * and leave the registry's own maps untouched.
     */
    constructor(registry: D_2) {
        classType = 14
        base = HashMap(registry.a)
        callback = HashMap(registry.b)
    }

    /**
     * callback holds a Kotlin lazy value, so the DeferredInit only runs the first time that value
     * is read.
     */
    constructor(view: View) {
        classType = 24
        this.base = view
        this.callback = lazy(DeferredInit(this, 13))
    }

    constructor(animation: Animation) {
        classType = 23
        this.base = animation
        this.callback = null
    }

    /**
     * For an Animator, base stays null and callback holds a set already playing it; the Animation
     * constructor above does the reverse, so exactly one slot is non-null.
     */
    constructor(animator: Animator) {
        classType = 23
        this.base = null
        val set = AnimatorSet()
        this.callback = set
        set.play(animator)
    }

    constructor(items: ItemCollection, trackTypes: IntArray) {
        classType = 4
        base = ImmutableCopies.copyOf(items)
        callback = trackTypes
    }

    /**
     * The flag starts false, meaning the extension has not yet been found missing; createExtractor
     * sets it once loading fails.
     */
    constructor(loader: ExtensionLoader) {
        classType = 18
        base = loader
        callback = AtomicBoolean(false)
    }

    /**
     * Wraps the parser from the factory in base together with the list in callback, so the adapter
     * gets both.
     */
    override fun createParser(): LoadableParser {
        return CompositeAdapter(
            9,
            (this.base as PlaylistParserFactory).createParser(),
            (this.callback as List<*>),
            false
        )
    }

    /**
     * Inserts the whole reply list as a single element at index 0 of the list in base, then
     * delivers that list. With base [x] and reply r, [r, x] is delivered. Because the list is
     * mutated in place, repeated calls keep prepending.
     */
    override fun onSuccess(value: Any?) {
        val reply = value as List<*>
        val wrapped = this.base as ArrayList<Any?>
        wrapped.add(0, reply)
        (this.callback as CompositeAdapter).deliver(wrapped)
    }

    /**
     * Registers a location listener with the client. A listener key is required, and a null key
     * throws NullPointerException. The registration path depends on whether the client reports the
     * "location_updates_with_callback" feature at version 1 or higher. All map changes and the
     * outgoing call happen under the listeners lock, so two registrations for the same key cannot
     * interleave.
     */
    override fun accept(client: Any?, completion: Any?) {
        val source = completion as ResultSource
        val locationClient = client as LocationClient
        val listener = this.base as N1_2
        val request = this.callback as LocationRequest
        val holder: HolderRef = listener.d()
        val listenerKey = holder.key as ListenerId? ?: throw NullPointerException()
        val features = locationClient.availableFeatures()
        var supportsCallback = false
        if (features != null) {
            val feature = features.firstOrNull { "location_updates_with_callback" == it.name }
            if (feature != null && feature.version() >= 1L) {
                supportsCallback = true
            }
        }
        synchronized(locationClient.listeners) {
            val existing = locationClient.listeners[listenerKey] as CallbackTransport?
            var previous: CallbackTransport? = existing
            val transport: CallbackTransport
            // Without callback support, the existing transport is reused and no previous transport
            // is sent. With support, or when none exists, a new transport replaces the map entry
            // and the old one, if any, travels in the request as previous.
            if (existing != null && !supportsCallback) {
                val owner = existing.holder
                synchronized(owner) {
                    val current = owner.e as HolderRef
                    // Identity comparison: only a different holder is swapped in, and the old
                    // holder's listener and key are cleared so it stops receiving updates.
                    if (current !== holder) {
                        current.listener = null
                        current.key = null
                        owner.e = holder
                    }
                }
                transport = existing
                previous = null
            } else {
                transport = CallbackTransport(listener)
                locationClient.listeners[listenerKey] = transport
            }
            if (supportsCallback) {
                val service: x_2 = locationClient.service() as LocationService
                val identityHashCode = System.identityHashCode(listenerKey.listener)
                // Tag is the listener type plus the identity hash of the listener object; a type
                // "Foo" with hash 12345 gives "Foo@12345".
                val tag = "${listenerKey.type}@$identityHashCode"
                val registration = RegistrationRequest(2, previous, transport, null, tag)
                val statusCallback = StatusCallbackStub(null, source)
                val parcel = service.Y()
                ParcelWriter.write(parcel, registration)
                ParcelWriter.write(parcel, request)
                parcel.writeStrongBinder(statusCallback)
                service.Z(parcel, 88)
            } else {
                val service: x_2 = locationClient.service() as LocationService
                val internalRequest = InternalRequest(request, null, false, false, false, false, Long.MAX_VALUE)
                val updateCallback = UpdateCallback(source, transport)
                val identityHashCode = System.identityHashCode(listenerKey.listener)
                val tag = "${listenerKey.type}@$identityHashCode"
                val update = UpdateRequest(1, internalRequest, null, transport, null, updateCallback, tag)
                val parcel = service.Y()
                ParcelWriter.write(parcel, update)
                service.Z(parcel, 59)
            }
        }
    }

    /**
     * Wraps the failure and hands it to the same adapter that onSuccess delivers to.
     */
    override fun onError(error: Exception) {
        val wrapped = MessageErrors.wrapError(error)
        (this.callback as CompositeAdapter).deliver(wrapped)
    }

    /**
     * Only RemoteException is caught. It is logged as a warning when the service has a runtime and
     * is otherwise dropped; any other exception propagates.
     */
    override fun onEvent(timestamp: Long, params: Bundle?, origin: String?, name: String?) {
        try {
            (this.base as T_2).b(timestamp, params, origin, name)
        } catch (e: RemoteException) {
            val runtime: AnalyticsRuntime? = (this.callback as AppMeasurementDynamiteService).e
            if (runtime != null) {
                val logger = runtime.log
                AnalyticsRuntime.ensureInitialized(logger)
                logger.warnings.write(e, "Event interceptor threw exception")
            }
        }
    }

    /**
     * Copy-on-write removal under the instance lock, so putAll, removeAll and toMap always see one
     * whole snapshot. With data {a, b} and keys [b, c], it returns {b} and the new snapshot holds
     * {a}; keys that were absent are not reported.
     */
    @Synchronized
    override fun removeAll(keys: List<*>): Set<*> {
        val removed = (this.base as StoreSnapshot).data.keys.toMutableSet()
        removed.retainAll(keys)
        val remaining = (this.base as StoreSnapshot).data - keys
        this.base = StoreSnapshot(remaining)
        return removed
    }

    /**
     * Expects setKeySizeBytes to have stored a size in base and a variant to be in callback.
     * Missing either one throws GeneralSecurityException instead of building partial parameters.
     */
    @Throws(GeneralSecurityException::class)
    fun build(): KeyParameters {
        val keySize = (this.base as Int?) ?: throw GeneralSecurityException("Key size is not set")
        if ((this.callback as KeyVariant?) == null) {
            throw GeneralSecurityException("Variant is not set")
        }
        return KeyParameters(keySize, this.callback as KeyVariant)
    }

    override fun reply(message: Any?) {
        val queue = this.callback as ConfigurationQueue
        val sent = queue.sent as ConcurrentLinkedQueue<Any?>
        val configuration = this.base as ConfigurationRecord
        // ConcurrentLinkedQueue.remove uses equals and drops a single occurrence of the answered
        // configuration.
        sent.remove(configuration)
        if (!(queue.sent as ConcurrentLinkedQueue<*>).isEmpty()) {
            val generation = configuration.generation
        }
    }

    fun reportDisabled(counters: DecoderStats) {
        // Empty lock makes the counters' latest values visible before posting.
        synchronized(counters) {}
        // With no handler the report is silently dropped.
        val handler = this.base as Handler?
        handler?.post(DispatchRunnable(this, counters, 28))
    }

    /**
     * Returns null when the extension is unavailable. The first ClassNotFoundException sets the
     * flag, so later calls skip loading and return null at once. Until then, every call asks the
     * loader again.
     */
    fun createExtractor(vararg args: Any?): StreamExtractor? {
        val loadFailed = this.callback as AtomicBoolean
        // Locking on the flag keeps two callers from loading at the same time or from racing to
        // set the flag.
        val constructor: Constructor<*>? = synchronized(loadFailed) {
            if (!(this.callback as AtomicBoolean).get()) {
                try {
                    (this.base as ExtensionLoader).loadConstructor()
                } catch (e: ClassNotFoundException) {
                    (this.callback as AtomicBoolean).set(true)
                    null
                } catch (e: Exception) {
                    // Any other loading failure is not remembered and is rethrown wrapped, so the
                    // next call tries again.
                    throw RuntimeException("Error instantiating extension", e)
                }
            } else {
                null
            }
        }
        if (constructor == null) {
            return null
        }
        // Any failure from the constructor, including a result that is not a StreamExtractor, is
        // rethrown as IllegalStateException.
        try {
            return constructor.newInstance(*args) as StreamExtractor
        } catch (e: Exception) {
            throw IllegalStateException("Unexpected error creating extractor", e)
        }
    }

    /**
     * Always empty, whatever includeAll is.
     */
    override fun keySet(includeAll: Boolean): Set<*> {
        return emptySet<Any?>()
    }

    /**
     * Returns the distinct tags for one work spec, or an empty list when it has none. A null tag
     * column comes back as a null element.
     */
    fun getTagsForWorkSpecId(id: String): ArrayList<String?> {
        val query = BoundQuery.acquire(1, "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?")
        query.bindString(1, id)
        val db: QueryDatabase = this.base as WorkDatabase_Impl
        // Checked before querying so the call fails fast if a suspending transaction is active.
        db.assertNotSuspendingTransaction()
        val cursor = db.query(query)
        return try {
            val tags = ArrayList<String?>(cursor.count)
            while (cursor.moveToNext()) {
                tags.add(cursor.getString(0))
            }
            tags
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Merges under the instance lock and returns only the entries whose keys were new. With data
     * {a:1} and values {a:2, b:3}, it returns {b:3} and the snapshot becomes {a:2, b:3};
     * overwritten entries are not reported.
     */
    @Synchronized
    override fun putAll(values: Map<Any?, Any?>): Map<*, *> {
        val added = values - (this.base as StoreSnapshot).data.keys
        val merged = (this.base as StoreSnapshot).data + values
        this.base = StoreSnapshot(merged)
        return added
    }

    /**
     * Registers a constructor under an index built from its a and b. Registering an equal object
     * again does nothing, a non-equal one throws, and null throws NullPointerException.
     */
    @Throws(GeneralSecurityException::class)
    fun registerPrimitiveConstructor(constructor: A_2<*, *>?) {
        val constructors = this.base as HashMap<C_2, A_2<*, *>>
        if (constructor == null) {
            throw NullPointerException("primitive constructor must be non-null")
        }
        val index = C_2(constructor.a, constructor.b)
        if (constructors.containsKey(index)) {
            val existing = constructors[index] as A_2<*, *>
            // Equality is checked in both directions, so an asymmetric equals cannot let a
            // different object pass as a duplicate.
            if (!existing.equals(constructor) || !constructor.equals(existing)) {
                throw GeneralSecurityException("Attempt to register non-equal PrimitiveConstructor object for already existing object of type: " + index)
            }
            return
        }
        constructors[index] = constructor
    }

    /**
     * Same duplicate rule as registerPrimitiveConstructor, but keyed by the class returned from
     * the wrapper's c().
     */
    @Throws(GeneralSecurityException::class)
    fun registerPrimitiveWrapper(wrapper: E_2<*, *>) {
        val wrappers = this.callback as HashMap<Class<*>, E_2<*, *>>
        val inputPrimitiveClass = wrapper.c()
        if (wrappers.containsKey(inputPrimitiveClass)) {
            val existing = wrappers[inputPrimitiveClass] as E_2<*, *>
            if (!existing.equals(wrapper) || !wrapper.equals(existing)) {
                throw GeneralSecurityException("Attempt to register non-equal PrimitiveWrapper object or input class object for already existing object of type$inputPrimitiveClass")
            }
            return
        }
        wrappers[inputPrimitiveClass] = wrapper
    }

    override fun observer(): StoreObserver {
        return this.callback as DefaultObserver
    }

    /**
     * Type 3 handles the collection decision from the crash controller. Every other type fetches,
     * caches and publishes settings, blocking the calling thread on the network executor.
     */
    @Throws(InterruptedException::class, ExecutionException::class, JSONException::class)
    override fun then(input: Any?): AsyncResult {
        when (classType) {
            3 -> {
                val enabled = input as Boolean
                val controller = this.callback as CrashController
                val next: AsyncResult
                // False means collection was declined. Marker files in the common directory and
                // every file in the three report directories are deleted, and the unsent-reports
                // signal is resolved.
                if (!enabled) {
                    val fileStore = controller.fileStore
                    val filter = CrashController.MARKER_FILTER
                    // File.listFiles returns null for a missing or unreadable directory, so each
                    // listing goes through safeList before it is iterated.
                    for (file in ReportFiles.safeList((fileStore.commonDir as File).listFiles(filter)) as List<File>) {
                        file.delete()
                    }
                    val reportFiles = (controller.reportCoordinator.persistence as ReportPersistence).files
                    ReportPersistence.deleteAll(ReportFiles.safeList((reportFiles.reportsDir as File).listFiles()))
                    ReportPersistence.deleteAll(ReportFiles.safeList((reportFiles.priorityReportsDir as File).listFiles()))
                    ReportPersistence.deleteAll(ReportFiles.safeList((reportFiles.nativeReportsDir as File).listFiles()))
                    controller.unsentReportsHandled.setResult(null)
                    next = CompletedResults.of(null)
                } else {
                    val booleanValue = enabled
                    val arbiter = controller.collectionArbiter
                    if (!booleanValue) {
                        throw IllegalStateException("An invalid data collection token was used.")
                    }
                    (arbiter.dataCollectionSource as ResultSource).setResult(null)
                    // True resolves the data-collection source and chains SettingsFile(this) on
                    // the result in base, running on the background worker's executor.
                    next = (this.base as ChainedResult).thenOnSuccess(controller.backgroundWorker.executor, SettingsFile(this))
                }
                return next
            }
            else -> {
                val controller = this.callback as SettingsController
                // get() blocks until the network task finishes. Its failure surfaces as
                // ExecutionException, and a null result skips all caching and publishing.
                val settingsJson = (this.base as CrashWorkers).network.executor.submit(SettingsCall(this, 2)).get() as JSONObject?
                var writer: FileWriter? = null
                if (settingsJson != null) {
                    val transform = controller.jsonParser as SettingsJsonTransform
                    val parser: SettingsParser =
                        if (settingsJson.getInt("settings_version") != 3) DefaultParser() else VersionThreeParser(12)
                    val settings = parser.parse(transform.timeProvider as TimeProvider, settingsJson)
                    val cache = controller.cachedSettings as SettingsFile
                    val expiresAt = settings.expiresAtMillis
                    try {
                        // The computed expiry is written into the JSON first, so the cached file
                        // carries it.
                        settingsJson.put("expires_at", expiresAt)
                        writer = FileWriter(cache.file as File)
                        writer.write(settingsJson.toString())
                        writer.flush()
                    } catch (exception: Exception) {
                        // A failed cache write is ignored.
                    } finally {
                        IoHelper.closeQuietly(writer)
                    }
                    settingsJson.toString()
                    val instanceId = (controller.requestData as RequestInfo).instanceId
                    val editor = (controller.context as Context)
                        .getSharedPreferences("com.google.firebase.crashlytics", 0).edit()
                    editor.putString("existing_instance_identifier", instanceId)
                    editor.apply()
                    (controller.settings as AtomicReference<Any?>).set(settings)
                    ((controller.settingsSource as AtomicReference<*>).get() as ResultSource).setResult(settings)
                }
                return CompletedResults.of(null)
            }
        }
    }

    /**
     * Type 10 handles share requests; every other type reports keyboard state.
     */
    override fun onMethodCall(call: MethodInvocation, result: CallResult) {
        when (classType) {
            10 -> {
                val manager = this.callback as ShareCallbackManager
                val arguments = call.arguments
                // Non-map arguments are rejected before any pending state is touched.
                if (arguments !is Map<*, *>) {
                    throw IllegalArgumentException("Map arguments expected")
                }
                val ready = manager.ready
                // Claims the ready flag. If it was already taken, the earlier pending result is
                // completed with the unavailable marker and the new result takes its place.
                if (ready.compareAndSet(true, false)) {
                    SharePlusPendingIntent.a = ""
                    ready.set(false)
                    manager.pendingResult = result as ResultHandle
                } else {
                    val pending = manager.pendingResult
                    if (pending != null) {
                        pending.success("dev.fluttercommunity.plus/share/unavailable")
                    }
                    SharePlusPendingIntent.a = ""
                    ready.set(false)
                    manager.pendingResult = result as ResultHandle
                }
                try {
                    if (call.method == "share") {
                        (this.base as ShareHandler).share(arguments)
                    } else {
                        result.notImplemented()
                    }
                } catch (t: Throwable) {
                    // A failed share restores the ready flag and clears the pending result, so the
                    // next call is not treated as overlapping this one.
                    ready.set(true)
                    manager.pendingResult = null
                    val message = t.message
                    result.error("Share failed", message, t)
                }
            }
            else -> {
                val host = this.callback as KeyboardHost
                // Without a dispatcher, it replies with the last stored snapshot, or the empty map
                // from the constructor.
                if ((host.dispatcher as KeyDispatcher?) == null) {
                    val map = this.base as Map<*, *>?
                    result.success(map)
                } else {
                    val method: String = call.method
                    if (method != "getKeyboardState") {
                        result.notImplemented()
                    } else {
                        try {
                            val responders = (host.dispatcher as KeyDispatcher).responders as Array<KeyResponder>
                            // Collections.unmodifiableMap is a read-only view, so later changes to
                            // the responder's pressed keys show through in the stored map.
                            this.base = Collections.unmodifiableMap((responders[0] as EmbedderResponder).pressedKeys)
                        } catch (e: IllegalStateException) {
                            val message = e.message
                            result.error("error", message, null)
                            return
                        }
                        val map = this.base as Map<*, *>?
                        result.success(map)
                    }
                }
            }
        }
    }

    /**
     * Returns a mutable copy under the lock, so changes by the caller never reach the snapshot.
     */
    @Synchronized
    override fun toMap(): Map<*, *> {
        return HashMap<Any?, Any?>((this.base as StoreSnapshot).data)
    }

    @Throws(InvalidAlgorithmParameterException::class)
    fun setKeySizeBytes(size: Int) {
        // Only 16 or 32 bytes are accepted; 24 throws "Invalid key size 24; ...". The accepted
        // size is what build reads from base.
        if (size != 16 && size != 32) {
            throw InvalidAlgorithmParameterException(
                String.format("Invalid key size %d; only 16-byte and 32-byte AES keys are supported",
                    Integer.valueOf(size))
            )
        }
        this.base = size
    }

    /**
     * Finds the first index in the type array in base that matches and returns the buffer at that
     * index in callback. With [1, 2] and buffers [s0, s1], track(2) returns s1. An unmatched type
     * is logged and gets a target that discards its samples.
     */
    fun track(trackType: Int): TrackTarget {
        for (i in (this.base as IntArray).indices) {
            if (trackType == (this.base as IntArray)[i]) {
                return (this.callback as Array<SampleBuffer>)[i]
            }
        }
        Logs.error("Unmatched track of type: $trackType")
        return DiscardingTarget()
    }

    /**
     * Same wrapping as createParser, applied to the media parser built from the given playlists.
     */
    override fun createMediaParser(multivariantPlaylist: MultivariantPlaylist, previousPlaylist: MediaPlaylist?): LoadableParser {
        return CompositeAdapter(
            9,
            (this.base as PlaylistParserFactory).createMediaParser(multivariantPlaylist, previousPlaylist),
            (this.callback as List<*>),
            false
        )
    }
}
