/*
 * Holds an integer kind and two untyped slots, primary and secondary, whose contents depend on
 * which constructor built the instance; each method casts the slots to the layout it expects and
 * throws ClassCastException or NullPointerException on any other layout. Work-spec lookups lock on
 * secondary and query primary. Symbol methods treat secondary as a local HashMap scope and primary
 * as a parent instance, walking up that chain. The remaining methods each serve one layout: an
 * IntArray position map with a shifted item list, an event byte serializer, a cached
 * backend-factory lookup and a file-lock pair. The companion parses JSON arguments into
 * orientation masks, overlay lists, UI mode codes and overlay styles.
 */
package app.config

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.net.Uri
import android.os.BaseBundle
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Messenger
import android.os.RemoteException
import android.util.SparseArray
import com.google.android.datatransport.cct.CctBackendFactory
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.lang.reflect.InvocationTargetException
import java.nio.channels.FileChannel
import java.nio.channels.FileLock
import java.nio.channels.OverlappingFileLockException
import java.security.GeneralSecurityException
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap

/**
 * Each interface override reads primary and secondary according to the layout of the constructor
 * it belongs with, so an override called on an instance from a different constructor fails on its
 * first cast.
 */
class TaggedValue : I1.g_2, P2.B_2, y6.c_2, e2.o_2, i9.c_2, o9.p_2, p7.c_2 {
    @JvmField
    var kind: Int
    @JvmField
    var primary: Any? = null
    @JvmField
    var secondary: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }
    /**
     * The flag argument is not stored; acquireFileLock uses this form with kind 12 to pair a
     * channel with its lock.
     */
    constructor(kind: Int, primary: Any?, secondary: Any?, flag: Boolean) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }
    constructor(primary: Any?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = null
    }
    /**
     * Argument order is reversed relative to the fields: the first argument goes to secondary, the
     * second to primary.
     */
    constructor(secondary: Any?, primary: Any?, kind: Int) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }
    /**
     * Exactly one slot ends up non-null: a plain Messenger descriptor fills primary, the compat
     * descriptor fills secondary through N5.g_2, and any other descriptor throws RemoteException.
     */
    @Throws(RemoteException::class)
    constructor(binder: IBinder) {
        kind = 5
        val string = binder.interfaceDescriptor
        if ("android.os.IMessenger" == string) {
            primary = Messenger(binder)
            secondary = null
        } else {
            if ("com.google.android.gms.iid.IMessengerCompat" != string) {
                "Invalid interface descriptor: ".plus(string)
                throw RemoteException()
            }
            secondary = N5.g_2(binder)
            primary = null
        }
    }
    /**
     * Kind 8 starts with an empty list that addKeyValue fills and toString renders with the
     * owner's simple class name.
     */
    constructor(owner: Any?) {
        kind = 8
        secondary = owner
        primary = ArrayList<Any?>()
    }
    constructor(holder: n.b1_2, registry: app.bridge.e_2) {
        kind = 24
        secondary = registry
        // The listener is built from this instance and registered on holder.b before primary is
        // assigned.
        val listener = x6.b_2(this, 1)
        (holder.b as com.google.android.gms.internal.measurement.r0_2).d(listener)
        primary = HashSet<Any?>()
    }
    constructor(source: k9.b_2, holder: U.c_2) {
        kind = 17
        primary = source
        secondary = holder
        // Installs a k9.a_2 built from this instance into holder.e, so the holder calls back into
        // this object.
        holder.e = k9.a_2(this, 0)
    }
    constructor() {
        kind = 22
        // The data stream writes into the byte stream in primary, so serializeEvent reads its
        // result from primary after writing through secondary.
        val stream = ByteArrayOutputStream(512)
        primary = stream
        secondary = DataOutputStream(stream)
    }
    constructor(context: Context) : this(context, D2.e_2(1))
    /**
     * The fresh object in secondary exists only as the monitor that the four work-spec methods
     * synchronize on.
     */
    constructor(tokens: M5.i_2) {
        kind = 1
        primary = tokens
        secondary = Any()
    }
    constructor(context: Context, factory: D2.e_2) {
        kind = 3
        // Keeps the application context rather than the caller's context; g pairs it with the
        // factory.
        primary = context.applicationContext
        secondary = factory
    }
    constructor(handler: Handler?, listener: K1.A_2?) {
        kind = 13
        // The handler is kept only when a listener is given, and in that case it must be non-null
        // or the !! throws; postEvent does nothing while primary is null.
        primary = if (listener != null) handler!! else null
        secondary = listener
    }
    constructor(source: ba.h_2, target: ba.b_2) {
        kind = 15
        val firstDefault = ba.d_2.b
        val secondDefault = ba.e_2.b
        primary = source
        secondary = target
    }
    constructor(messenger: Z8.b_2) {
        kind = 14
        val handler = Za.a_2(this, 7)
        // Creates the channel named "flutter/platform" and registers the handler on it; secondary
        // stays null for this kind.
        val channel = i9.q(messenger, "flutter/platform", i9.l_2.a, null)
        primary = channel
        channel.b(handler)
    }
    constructor(extractor: P2.E_2) {
        kind = 6
        secondary = extractor
        // Wraps a 4-byte scratch buffer that a() refills for each 4-byte entry it reads.
        primary = G1.v_2(ByteArray(4), 4)
    }

    /**
     * Requires the kind-1 layout; locking on secondary makes this lookup wait for any of
     * containsWorkSpec, findWorkSpec or listWorkSpecs running on the same instance.
     */
    fun queryWorkSpec(id: app.bridge.j): C3.j? {
        var taggedvalue: C3.j? = null
        synchronized(secondary!!) {
            taggedvalue = (primary as M5.i_2).N(id)
        }

        return taggedvalue
    }

    fun postEvent(event: D1.k0_2) {
        val handler = primary as Handler?
        if (handler != null) {
            // Runs the event on the handler's thread instead of the caller's.
            handler.post(M1.x_2(this, event, 18))
        }
    }

    fun containsWorkSpec(id: app.bridge.j): Boolean {
        var containsWorkSpecId = false
        synchronized(secondary!!) {
            // Reads the map in primary.e directly under the same lock that the other work-spec
            // lookups use.
            containsWorkSpecId = ((primary as M5.i_2).e as LinkedHashMap<*, *>).containsKey(id)
        }
        return containsWorkSpecId
    }

    fun addKeyValue(value: Any?, key: String?) {
        // Appends entries shaped "key=value"; a null value becomes the text "null" through
        // Kotlin's nullable toString.
        val str: String = B3.StringUtil.l(key, "=", value.toString())
        (primary as ArrayList<String>).add(str)
    }

    fun reset() {
        primary = null
        secondary = null
    }

    fun findWorkSpec(id: app.bridge.j): C3.j? {
        var workSpecInfoByWorkSpecId: C3.j? = null
        synchronized(secondary!!) {
            workSpecInfoByWorkSpecId = (primary as M5.i_2).H(id)
        }
        return workSpecInfoByWorkSpecId
    }

    fun listWorkSpecs(workSpecId: String): List<*>? {
        var taggedvalue: List<*>? = null
        synchronized(secondary!!) {
            taggedvalue = (primary as M5.i_2).I(workSpecId)
        }
        return taggedvalue
    }

    /**
     * Resets the shared buffer on each call, so the returned array holds only this event. Layout:
     * a's chars as single bytes, a 0 byte, b the same way, a 0 byte, c and d as 8-byte big-endian
     * longs, then e's raw bytes. For a="ab", b="c" and 3 bytes in e the result is 2+1+1+1+8+8+3 =
     * 24 bytes.
     */
    fun serializeEvent(event: t2.a_2): ByteArray {
        (primary as ByteArrayOutputStream).reset()
        try {
            (secondary as DataOutputStream).writeBytes(event.a)
            (secondary as DataOutputStream).writeByte(0)
            (secondary as DataOutputStream).writeBytes(event.b)
            (secondary as DataOutputStream).writeByte(0)
            (secondary as DataOutputStream).writeLong(event.c)
            (secondary as DataOutputStream).writeLong(event.d)
            (secondary as DataOutputStream).write(event.e)
            (secondary as DataOutputStream).flush()
            return (primary as ByteArrayOutputStream).toByteArray()
        } catch (e: IOException) {
            // IOException is wrapped so callers need no checked-exception handling.
            throw RuntimeException(e)
        }
    }

    override fun e() {
        // Inserts null at index 0, shifting the existing entries up by one, before passing the
        // list to the instance held in secondary.
        val response = primary as ArrayList<Any?>
        response.add(0, null)
        (secondary as TaggedValue).f(response)
    }

    override fun f(o: Any?) {
        (primary as Z8.g_2).a((((secondary as app.bridge.c_2).e as app.bridge.i_2).j_2 as i9.m_2).a(o))
    }

    /**
     * Sorts the failure into a code i: 1 retries soon, 2 retries with growing delay, 3 drops the
     * URI. Only when flag T0 is on does the exception's type or message change i; otherwise it
     * stays 2.
     */
    fun onRegistrationFailed(e: Throwable) {
        val keyUpdate = primary as StringValue
        val registrar = secondary as I0_2
        registrar.W()
        registrar.w = false
        val backend = registrar.b as Backend
        val logger = backend.n
        var i = 2
        if (backend.j.j0(null, FlagNames.T0)) {
            val message = e.message
            registrar.L = false
            if (message != null) {
                // An IllegalStateException, a message containing "garbage collected", or a class
                // named ServiceUnavailableException counts as retriable; a message containing
                // "Background" also sets L.
                if (e is IllegalStateException || message.contains("garbage collected") || e.javaClass.simpleName == "ServiceUnavailableException") {
                    if (message.contains("Background")) {
                        registrar.L = true
                    }
                    i = 1
                } else if (e is SecurityException && !message.endsWith("READ_DEVICE_CONFIG")) {
                    i = 3
                }
            }
        }
        // Maps code 1, 2, 3 to ordinal 0, 1, 2 for the branches below.
        val ordinal = i - 1

        // Retriable: the delay counter resets to 1 and the key is re-queued with no timer
        // scheduled here.
        if (ordinal == 0) {
            Backend.m(logger)
            logger.w.d(
                "registerTriggerAsync failed with retriable error. Will try later. App ID, throwable",
                EventLogger.h0(backend.r().f0()),
                EventLogger.h0(e.toString())
            )
            registrar.H = 1
            registrar.y0().add(keyUpdate)
        } else {
            // Code 3 reports the URI's source to the backend, resets the counter and calls z0
            // instead of re-queuing.
            if (ordinal != 1) {
                Backend.m(logger)
                logger.n.d(
                    "registerTriggerAsync failed. Dropping URI. App ID, Throwable",
                    EventLogger.h0(backend.r().f0()),
                    e
                )
                sendUriSources()
                registrar.H = 1
                registrar.z0()
                return
            }
            // Backoff path: the key is re-queued first, then the counter H is checked against the
            // w0 threshold.
            registrar.y0().add(keyUpdate)
            // Once H passes the threshold it resets to 1 and no timer is set. With a threshold of
            // 8, successive failures wait 1, 2, 4, 8 seconds, and the fifth finds H = 16 and
            // stops.
            if (registrar.H > (FlagNames.w0.a(null) as Int)) {
                registrar.H = 1
                Backend.m(logger)
                logger.w.d(
                    "registerTriggerAsync failed. May try later. App ID, throwable",
                    EventLogger.h0(backend.r().f0()),
                    EventLogger.h0(e.toString())
                )
                return
            }
            Backend.m(logger)
            logger.w.e(
                "registerTriggerAsync failed. App ID, delay in seconds, throwable",
                EventLogger.h0(backend.r().f0()),
                EventLogger.h0(registrar.H.toString()),
                EventLogger.h0(e.toString())
            )
            val i3 = registrar.H
            if (registrar.I == null) {
                // The timer object is created once and reused by later failures.
                registrar.I = Builtin(registrar, backend, 1)
            }
            // H counts seconds; the timer takes milliseconds, so H = 4 schedules 4000 ms before H
            // doubles to 8.
            registrar.I!!.b(i3 * 1000L)
            val i2 = registrar.H
            registrar.H = i2 + i2
        }
    }

    /**
     * Asserts that the name is visible in this scope or an ancestor, then removes it from the
     * nearest scope that holds it; the else branch assumes primary is a parent instance.
     */
    fun clearEventName() {
        R5.Assert.k(hasSymbol("gtm.globals.eventName"))
        if (secondary is HashMap<*, *> && (secondary as HashMap<String, app.hits.Value>).containsKey("gtm.globals.eventName")) {
            (secondary as HashMap<String, app.hits.Value>).remove("gtm.globals.eventName")
        } else {
            (primary as TaggedValue).clearEventName()
        }
    }

    /**
     * Overwrites the value in the nearest scope that already defines the symbol; it never creates
     * an entry, and throws when no scope in the chain has it.
     */
    fun updateSymbolValue(symbol: String, value: app.hits.Value) {
        if (secondary is HashMap<*, *> && (secondary as HashMap<String, app.hits.Value>).containsKey(symbol)) {
            (secondary as HashMap<String, app.hits.Value>).put(symbol, value)
        } else if (primary is TaggedValue) {
            (primary as TaggedValue).updateSymbolValue(symbol, value)
        } else {
            throw IllegalStateException("Trying to modify a non existent symbol: ${symbol}")
        }
    }

    /**
     * Checks the local map, then recurses through primary; returns false at a scope whose primary
     * is not an instance of this class.
     */
    fun hasSymbol(symbol: String): Boolean {
        if (secondary is HashMap<*, *> && (secondary as HashMap<String, app.hits.Value>).containsKey(symbol)) {
            return true
        }
        return primary is TaggedValue && (primary as TaggedValue).hasSymbol(symbol)
    }

    /**
     * Always writes to the local scope, creating its map on first use, so a local value hides any
     * ancestor's value for the same name.
     */
    fun putSymbolValue(symbol: String, value: app.hits.Value) {
        if (secondary == null) {
            secondary = HashMap<String, app.hits.Value>()
        }
        (secondary as HashMap<String, app.hits.Value>).put(symbol, value)
    }

    /**
     * The nearest defining scope wins; containsKey is used so a stored null value returns null
     * instead of falling through to the parent.
     */
    fun getSymbolValue(symbol: String): app.hits.Value? {
        if (secondary is HashMap<*, *> && (secondary as HashMap<String, app.hits.Value>).containsKey(symbol)) {
            return (secondary as HashMap<String, app.hits.Value>).get(symbol)
        } else if (primary is TaggedValue) {
            return (primary as TaggedValue).getSymbolValue(symbol)
        }
        throw IllegalStateException("Trying to get a non existent symbol: ${symbol}")
    }

    fun sendUriSources() {
        val backend = (secondary as I0_2).b as Backend
        val m = backend.m
        Backend.j(m)
        val timestampsMapCopy = m.f0()
        // Records primary's e under the key f in the SparseArray from m.f0();
        // bundleOfSourcesKeyedByTag later casts every value to Long.
        timestampsMapCopy.put((primary as StringValue).f, (primary as StringValue).e)
        val m1 = backend.m
        Backend.j(m1)
        m1.L.B(bundleOfSourcesKeyedByTag(timestampsMapCopy))
    }

    /**
     * Flattens the SparseArray into two parallel arrays in its key order: {3→100, 7→250} yields
     * uriSources [3, 7] and uriTimestamps [100, 250].
     */
    private fun bundleOfSourcesKeyedByTag(timestampsMapCopy: SparseArray<*>): Bundle {
        val sources = IntArray(timestampsMapCopy.size())
        val timestamps = LongArray(timestampsMapCopy.size())
        for (i in 0 until timestampsMapCopy.size()) {
            sources[i] = timestampsMapCopy.keyAt(i)
            timestamps[i] = timestampsMapCopy.valueAt(i) as Long
        }
        val bundle = Bundle()
        bundle.putIntArray("uriSources", sources)
        bundle.putLongArray("uriTimestamps", timestamps)
        return bundle
    }

    /**
     * Removes the callback held in primary from the map in secondary.e.
     */
    override fun k(h: y6.h_2?) {
        ((secondary as app.bridge.c_2).e as MutableMap<Any?, Any?>).remove(primary as y6.Callback)
    }

    /**
     * Converts the exception with a.a_2.P and hands it to the instance in secondary, the same
     * target e() uses.
     */
    override fun b(message: Exception) {
        (secondary as TaggedValue).f(a.a_2.P(message))
    }

    override fun c(i: G1.I_2?, r: i2.r_2?, g: P2.G_2?) {
    }

    /**
     * primary is a position map where -1 marks an empty slot. Does nothing if the map is absent or
     * position is past its end. For size 10, position 2, count 3: entries 2..6 move to 5..9, slots
     * 2..4 become -1, old entries 7..9 fall off the end, and every item with b >= 2 gains 3.
     */
    fun insertGap(position: Int, newLocationCreation: Int) {
        if (primary != null) {
            if (position < (primary as IntArray).size) {
                val index = position + newLocationCreation
                // Grows the array if needed so the target index position + count is inside it
                // before copying.
                ensureCapacity(index)
                val intArray = primary as IntArray
                System.arraycopy(
                    intArray,
                    position,
                    intArray,
                    index,
                    intArray.size - position - newLocationCreation
                )
                Arrays.fill((primary as IntArray), position, index, -1)
                if (secondary != null) {
                    for (i in (secondary as ArrayList<a3.c0>).size - 1 downTo 0) {
                        val item = (secondary as ArrayList<a3.c0>)[i]
                        val index2 = item.b
                        if (index2 >= position) {
                            item.b = index2 + newLocationCreation
                        }
                    }
                }
            }
        }
    }

    /**
     * For size 10, position 2, count 3: entries 5..9 move to 2..6, the last three slots become -1,
     * items with b in 2..4 are removed and items with b >= 5 lose 3.
     */
    fun removeRange(position: Int, size: Int) {
        if (primary != null) {
            if (position < (primary as IntArray).size) {
                val count = position + size
                ensureCapacity(count)
                val intArray = primary as IntArray
                System.arraycopy(
                    intArray,
                    count,
                    intArray,
                    position,
                    intArray.size - position - size
                )
                Arrays.fill(
                    (primary as IntArray),
                    (primary as IntArray).size - size,
                    (primary as IntArray).size,
                    -1
                )
                if (secondary != null) {
                    // Walks from the end so removeAt does not shift items that have not been
                    // visited yet.
                    for (i in (secondary as ArrayList<a3.c0>).size - 1 downTo 0) {
                        val item = (secondary as ArrayList<a3.c0>)[i]
                        val index = item.b
                        if (index >= position) {
                            if (index < count) {
                                (secondary as ArrayList<a3.c0>).removeAt(i)
                            } else {
                                item.b = index - size
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Bodies of at most 64 bytes go to primary and longer ones to secondary: 64 bytes uses
     * primary, 65 uses secondary.
     */
    @Throws(GeneralSecurityException::class)
    override fun j(body: ByteArray, level: Int): ByteArray? {
        return if (body.size <= 64) {
            (primary as q7.a_2).j(body, level)
        } else {
            (secondary as app.bridge.InAppEventSink).j(body, level)
        }
    }

    override fun a(w: G1.ByteReader) {
        val parent = secondary as P2.E_2
        val sparseArray = parent.h
        val pesData = primary as G1.v_2

        // Reads a section only when the first z() result is 0 and the second has bit 128 set;
        // otherwise nothing changes.
        if (w.z() == 0 && w.z() and 128 != 0) {
            w.N(6)
            // Each entry takes 4 bytes, so a() = 12 gives 3 entries.
            val i = w.a() / 4
            for (j in 0 until i) {
                w.k(pesData.d, 0, 4)
                pesData.q(0)

                // Each entry is a 16-bit tag, 3 skipped bits and 13 bits that are skipped when the
                // tag is 0 or read as a pid otherwise.
                val tag = pesData.i(16)
                pesData.t(3)
                if (tag == 0) {
                    pesData.t(13)
                } else {
                    val pid = pesData.i(13)
                    // A pid already present keeps its reader; only new pids get one, and each
                    // addition raises parent.n by one.
                    if (sparseArray.get(pid) == null) {
                        val programInfoPesReader = D2.j(parent, pid)
                        sparseArray.put(pid, P2.C_2(programInfoPesReader))
                        parent.n++
                    }
                }
            }
            // Entry 0 is removed after the scan unless parent.a is 2.
            if (parent.a != 2) {
                sparseArray.remove(0)
            }
        }
    }

    override fun g(): I1.h_2? {
        return I1.l_2((primary as Context), (secondary as D2.e_2).g())
    }

    @Throws(IOException::class)
    override fun d(uri: Uri?, j: I1.j): Any? {
        val parsed: V1.a_2 = (primary as e2.o_2).d(uri, j) as V1.a_2
        // A null or empty list in secondary returns the parsed result unchanged; otherwise the
        // list is applied to it through a().
        if (secondary != null && !(secondary as List<*>).isEmpty()) {
            return parsed.a(secondary as List<*>) as V1.a_2
        }
        return parsed
    }

    override fun toString(): String {
        when (kind) {
            // An owner of class Foo with entries "a=1" and "b=2" renders as Foo{a=1, b=2}; an
            // empty list gives Foo{}.
            8 -> {
                val stringBuilder = StringBuilder(100)
                stringBuilder.append(secondary!!.javaClass.simpleName).append('{')
                val list = primary as ArrayList<*>
                val size = list.size
                for (i in list.indices) {
                    stringBuilder.append(list[i] as String?)
                    if (i < size - 1) {
                        stringBuilder.append(", ")
                    }
                }
                return stringBuilder.append('}').toString()
            }
            else -> {
                return super.toString()
            }
        }
    }

    /**
     * The first call allocates max(minimum, 10) + 1 slots filled with -1, so ensureCapacity(4)
     * gives 11. Later calls double the size until it exceeds the minimum: size 11 with minimum 30
     * grows to 22, then 44. The array never shrinks.
     */
    fun ensureCapacity(minimumCapacity: Int) {
        if (primary == null) {
            primary = IntArray(Math.max(minimumCapacity, 10) + 1)
            Arrays.fill((primary as IntArray), -1)
        } else if (minimumCapacity >= (primary as IntArray).size) {
            val old = primary as IntArray
            var newSize: Int = old.size
            while (newSize <= minimumCapacity) {
                newSize *= 2
            }
            val temp = IntArray(newSize)
            System.arraycopy(old, 0, temp, 0, old.size)
            primary = temp
            Arrays.fill(
                temp,
                old.size,
                temp.size,
                -1
            )
        }
    }

    fun loadBackendFactory(s: String): CctBackendFactory? {
        // The backend map is built once and cached in secondary, even when empty, so later calls
        // skip the package manager.
        if (secondary == null) {
            val context = primary as Context
            var metaData: BaseBundle?
            try {
                val packageManager = context.packageManager
                if (packageManager != null) {
                    // 128 is PackageManager.GET_META_DATA, which makes the returned ServiceInfo
                    // carry its metadata bundle.
                    val serviceInfo: ServiceInfo? = packageManager.getServiceInfo(
                        ComponentName(context, TransportBackendDiscovery::class.java), 128
                    )
                    metaData = if (serviceInfo != null) serviceInfo.metaData else null
                } else {
                    metaData = null
                }
            } catch (exception: PackageManager.NameNotFoundException) {
                metaData = null
            }
            val backends: Map<*, *>
            if (metaData == null) {
                backends = Collections.EMPTY_MAP
            } else {
                // Maps every backend name listed under a "backend:<class>" key to that class name.
                val discovered = HashMap<String, String>()
                for (key in metaData.keySet()) {
                    val value = metaData.get(key)
                    // A key "backend:com.x.F" with value "cct, foo " maps both cct and foo to
                    // com.x.F; substring(8) removes the 8-character prefix, empty pieces are
                    // skipped and a later key overwrites an earlier one for the same name.
                    if (value is String && key.startsWith("backend:")) {
                        for (name in value.split(",")) {
                            val trimmed = name.trim { it <= ' ' }
                            if (!trimmed.isEmpty()) {
                                discovered.put(trimmed, key.substring(8))
                            }
                        }
                    }
                }
                backends = discovered
            }
            secondary = backends
        }
        // An unknown name returns null, as does any reflection failure while loading or
        // constructing the class.
        val factoryClassName: String? = (secondary as Map<*, *>).get(s) as String?
        if (factoryClassName == null) {
            return null
        }
        return try {
            Class.forName(factoryClassName).asSubclass(
                CctBackendFactory::class.java
            ).getDeclaredConstructor().newInstance()
        } catch (exception: ClassNotFoundException) {
            "Class $factoryClassName is not found."
            null
        } catch (exception: IllegalAccessException) {
            "Could not instantiate $factoryClassName."
            null
        } catch (exception: InstantiationException) {
            "Could not instantiate $factoryClassName."
            null
        } catch (exception: NoSuchMethodException) {
            "Could not instantiate $factoryClassName"
            null
        } catch (exception: InvocationTargetException) {
            "Could not instantiate $factoryClassName"
            null
        }
    }

    /**
     * Releases the lock before closing its channel; IOExceptions from either call are swallowed.
     */
    fun releaseLock() {
        try {
            (secondary as FileLock).release()
            (primary as FileChannel).close()
        } catch (ignore: IOException) {
            // ignore
        }
    }

    companion object {
        @JvmField
        var instance: X8.E_2? = null

        @JvmStatic
        fun parseOrientationMask(tagged: TaggedValue, list: JSONArray): Int {
            // Each matched name ORs in bit 1, 4, 2 or 8, picked by t.d_2.c for that name; an
            // unknown name throws NoSuchFieldException.
            var resultMask = 0
            var firstEntry = 0
            for (i in 0 until list.length()) {
                var s = list.getString(i)
                var found = false
                for (item in t.d_2.d(4)) {
                    val name = when (item) {
                        1 -> "DeviceOrientation.portraitUp"
                        2 -> "DeviceOrientation.portraitDown"
                        3 -> "DeviceOrientation.landscapeLeft"
                        4 -> "DeviceOrientation.landscapeRight"
                        else -> throw NullPointerException()
                    }
                    if (name == s) {
                        found = true
                        resultMask = resultMask or when (t.d_2.c(item)) {
                            0 -> 1
                            1 -> 4
                            2 -> 2
                            3 -> 8
                            else -> 0
                        }
                        if (firstEntry == 0) {
                            // firstEntry holds the bit of the first matched name and decides the
                            // result for mixed masks.
                            firstEntry = resultMask
                        }
                        break
                    }
                }
                if (!found) {
                    throw NoSuchFieldException(S.o_2.j("No such DeviceOrientation: ", s))
                }
            }
            // An empty list gives mask 0 and returns -1.
            if (resultMask == 0) {
                return -1
            }
            when (resultMask) {
                2 -> return 0
                // For mixed masks the first entry decides: first bit 2 gives 0, 4 gives 9, 8 gives
                // 8, and first bit 1 falls through to 1. Mask 6 starting with 4 returns 9.
                3, 6, 7, 9, 12, 13, 14 -> when (firstEntry) {
                    2 -> return 0
                    4 -> return 9
                    8 -> return 8
                }
                4 -> return 9
                5 -> return 12
                8 -> return 8
                10 -> return 11
                11 -> return 2
                15 -> return 13
            }
            return 1
        }

        @JvmStatic
        @Throws(NoSuchFieldException::class, JSONException::class)
        fun parseSystemUiOverlays(tagged: TaggedValue, list: JSONArray): ArrayList<h9.d_2> {
            val result: ArrayList<h9.d_2> = ArrayList<h9.d_2>()
            for (i in 0 until list.length()) {
                val name = list.getString(i)!!
                var found = false
                for (value in h9.d_2.values()) {
                    if (value.b == name) {
                        found = true
                        when (value.ordinal) {
                            0 -> result.add(h9.d_2.TOP_OVERLAYS)
                            1 -> result.add(h9.d_2.BOTTOM_OVERLAYS)
                        }
                        break
                    }
                }
                if (!found) {
                    throw NoSuchFieldException(S.o_2.j("No such SystemUiOverlay: ", name))
                }
            }
            return result
        }

        @JvmStatic
        fun parseSystemUiMode(tagged: TaggedValue, s: String): Int {
            for (item in t.d_2.d(4)) {
                val name = when (item) {
                    1 -> "SystemUiMode.leanBack"
                    2 -> "SystemUiMode.immersive"
                    3 -> "SystemUiMode.immersiveSticky"
                    4 -> "SystemUiMode.edgeToEdge"
                    else -> throw NullPointerException()
                }
                if (name == s) {
                    return when (t.d_2.c(item)) {
                        0 -> 1
                        1 -> 2
                        2 -> 3
                        else -> 4
                    }
                }
            }
            throw NoSuchFieldException(S.o_2.j("No such SystemUiMode: ", s))
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun parseSystemUiOverlayStyle(tagged: TaggedValue, arguments: JSONObject): A7.b_2 {
            // isNull is true for a missing key or a JSON null, giving null for colors and contrast
            // flags and 0 for brightness; brightness strings are converted by S.o_2.a.
            val statusBarColor = if (!arguments.isNull("statusBarColor")) arguments.getInt("statusBarColor") else null
            val statusBarIconBrightness = if (!arguments.isNull("statusBarIconBrightness")) {
                S.o_2.a(arguments.getString("statusBarIconBrightness"))
            } else 0
            val systemStatusBarContrastEnforced = if (!arguments.isNull("systemStatusBarContrastEnforced")) {
                arguments.getBoolean("systemStatusBarContrastEnforced")
            } else null
            val systemNavigationBarColor = if (!arguments.isNull("systemNavigationBarColor")) {
                arguments.getInt("systemNavigationBarColor")
            } else null
            val systemNavigationBarIconBrightness = if (!arguments.isNull("systemNavigationBarIconBrightness")) {
                S.o_2.a(arguments.getString("systemNavigationBarIconBrightness"))
            } else 0
            val _systemNavigationBarDividerColor = if (!arguments.isNull("systemNavigationBarDividerColor")) {
                arguments.getInt("systemNavigationBarDividerColor")
            } else null
            val systemNavigationBarContrastEnforced = if (!arguments.isNull("systemNavigationBarContrastEnforced")) {
                arguments.getBoolean("systemNavigationBarContrastEnforced")
            } else null

            return A7.b_2(statusBarColor, statusBarIconBrightness, systemStatusBarContrastEnforced, systemNavigationBarColor, systemNavigationBarIconBrightness, _systemNavigationBarDividerColor, systemNavigationBarContrastEnforced)
        }

        @JvmStatic
        fun acquireFileLock(context: Context): TaggedValue? {
            var storeChannel: FileChannel? = null
            var fileLock: FileLock? = null
            try {
                storeChannel = File(context.filesDir, "generatefid.lock")
                    .let { RandomAccessFile(it, "rw").channel }
                fileLock = storeChannel.lock()
                return TaggedValue(12, storeChannel, fileLock, false)
            } catch (ignore: IOException) {
            } catch (ignore: Error) {
            } catch (ignore: OverlappingFileLockException) {
            }
            // On IOException, Error or OverlappingFileLockException, frees whatever was opened,
            // lock first and then channel, and returns null.
            try {
                fileLock?.release()
            } catch (ignore: IOException) {
                // ignore
            }
            try {
                storeChannel?.close()
            } catch (ignore: IOException) {
                // ignore
            }
            return null
        }
    }
}
