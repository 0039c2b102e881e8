/*
 * Wraps one delegate object and serves many unrelated callback interfaces by casting that delegate
 * to whatever type each method needs, then forwarding to it or working on it directly. Nothing
 * checks the delegate's type up front, so calling a method whose expected type the delegate does
 * not have throws ClassCastException. The secondary constructors and companion factories choose
 * the delegate. The video event factory builds two adapters around the same TypedHolder: it
 * registers one as a channel handler and returns the other.
 */
package bridge

import android.content.pm.PackageManager
import android.graphics.Region
import android.location.Location
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.location.LocationResult
import java.io.StringReader
import java.security.GeneralSecurityException
import java.security.Provider
import java.security.Security
import java.util.concurrent.CopyOnWriteArrayList
import org.chromium.support_lib_boundary.WebSettingsBoundaryInterface
import animation.AnimSpec
import animation.AnimVector
import animation.EasingCurve
import app.bridge.AnimSpecAdapter
import app.bridge.TypedHolder
import app.config.Checks
import app.config.ResponseListener
import app.config.VideoPlayerHolder
import app.util.TaggedHolder
import app.util.BinaryMessenger
import app.util.EventSink
import app.util.PlatformMessageSink
import codec.StandardCodec
import consumer.ValueConsumer
import crypto.EngineCreator
import crypto.ProviderPolicy
import fragments.FragmentRegistry
import fragments.MenuEntry
import geolocation.PositionRequest
import json.JsonTokenReader
import keys.ByteSequence
import menu.MenuCallback
import menu.MenuModel
import parser.MessageParser
import platform.TemplateValue
import result.ResultCallback
import retry.RetryCounter
import state.StateRegistry
import timing.TweenConfig

/**
 * An adapter that allows an object to act as a delegate.
 *
 * @param delegate the implementing object
 */
class DelegateAdapter(@JvmField val delegate: Any) :
    MenuCallback,
    ValueConsumer,
    ResultCallback,
    ProviderPolicy,
    AnimSpec,
    ResponseListener,
    PlatformMessageSink {

    /** Picks the delegate from a type code. */
    constructor(i: Int) : this(
        when (i) {
            // Type code 17 nests another adapter built from code 18, so the result's delegate is
            // itself an adapter whose delegate is a new StateRegistry; any other code yields an
            // empty Region.
            17 -> DelegateAdapter(18)
            18 -> StateRegistry()
            else -> Region()
        }
    )

    /**
     * Wraps a tween with the given easing, a 500 ms duration (500 * 1,000,000 = 500,000,000 ns)
     * and no delay, inside an AnimSpecAdapter that the animation methods later forward to.
     */
    constructor(easing: EasingCurve) : this(
        AnimSpecAdapter(
            TweenConfig(0).also {
                it.easing = easing
                it.durationNanos = 500 * 1000000L
                it.delayNanos = 0 * 1000000L
            }
        )
    )

    /**
     * Forwards every argument unchanged; the delegate must implement Checks.
     */
    override fun onResponse(
        id: String,
        port: Int,
        scope: Throwable,
        seed: ByteArray,
        data: Map<*, *>
    ) {
        (delegate as Checks).handleResponse(id, port, scope, seed, data)
    }

    /**
     * Turns a map from permission name to granted flag into parallel name and code arrays, then
     * delivers them to the listener of the oldest pending launch. Both arrays come from iterating
     * the same map, so index i of each refers to the same permission; for example {A=true,
     * B=false} gives [A, B] and [PERMISSION_GRANTED, PERMISSION_DENIED].
     */
    @Suppress("UNCHECKED_CAST")
    override fun onResult(arg: Any) {
        val grantResults = arg as Map<String, Boolean>
        val o = delegate as FragmentRegistry

        val permissions = grantResults.keys.toTypedArray()
        val results =
            grantResults.map { (it.value) }.map { if (it) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
                .toIntArray()

        // The oldest request is removed even if its listener is then not found; with no pending
        // request or no matching listener the result is dropped silently.
        val pendingRequest = o.pendingLaunches.pollFirst() ?: return
        val permissionsId = pendingRequest.who
        val permissionResultHandler = pendingRequest.requestCode
        val permissionListener = o.store.findByWho(permissionsId) ?: return
        permissionListener.onPermissionsResult(permissionResultHandler, permissions, results)
    }

    /**
     * Decodes a UTF-8 JSON payload with the codec's adapter; any failure, including a payload that
     * is not a byte array, malformed JSON or a null read result, yields null instead of throwing.
     */
    fun parseMessage(
        message: RetryCounter,
        topic: String,
        codec: MessageParser
    ): Any? {
        return try {
            val bytes = message.payload as ByteArray
            val messageString = String(bytes, Charsets.UTF_8)
            val reader = StringReader(messageString)
            val json = JsonTokenReader(reader)
            json.mode = 2
            codec.adapter.read(json)!!
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Works only when the delegate is an AnimSpecAdapter, as with the easing constructor.
     */
    override fun valueFromNanos(nanos: Long, start: AnimVector, end: AnimVector, velocity: AnimVector): AnimVector =
        (delegate as AnimSpecAdapter).valueFromNanos(nanos, start, end, velocity)

    /**
     * Re-prepares each registered menu entry's host unless an overflow presenter exists and is
     * showing, then forwards the change to the optional p0 callback.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onMenuModeChanged(menu: MenuModel?) {
        val toolbar = delegate as Toolbar
        val presenter: OverflowPresenter? = toolbar.b.R
        if (presenter == null || !presenter.isOverflowShowing()) {
            for (listener in toolbar.h0.f as CopyOnWriteArrayList<MenuEntry>) listener.host.prepareMenu()
        }
        toolbar.p0?.onMenuModeChanged(menu)
    }

    /**
     * Delivers the newest location from the delegate LocationResult to the request's tracker and
     * listener while holding the request's lock, so two deliveries for the same request cannot run
     * this block at once.
     */
    override fun consume(value: Any) {
        val d = value as PositionRequest
        val delegate = delegate as LocationResult

        synchronized(d) {
            val service = d.service
            if (service.listener != null) {
                val locationList = delegate.b
                // Only the last entry is used; an empty list or a null last entry ends delivery
                // without notifying anyone.
                val lastLocation: Location = if (locationList.isEmpty()) {
                    return
                } else {
                    locationList[locationList.size - 1] as Location?
                } ?: return

                // Guarantees extras is non-null so the forced dereference below cannot fail.
                if (lastLocation.extras == null) {
                    lastLocation.extras = Bundle.EMPTY
                }

                val options = d.options
                if (options != null) {
                    lastLocation.extras!!
                        .putBoolean("geolocator_use_mslAltitude", options.useMslAltitude)
                }
                // The tracker sees each location before the listener does.
                d.service.tracker.onLocation(lastLocation)
                d.service.listener.onLocation(lastLocation)
            } else {
                // With no listener, updates are stopped and the error callback, if present,
                // receives code 2.
                service.client.removeUpdates(service.callback)
                d.service.errorCallback?.onError(2)
            }
        }
    }

    override fun velocityFromNanos(
        m: Long,
        d: AnimVector,
        h: AnimVector,
        w: AnimVector
    ): AnimVector = (delegate as AnimSpecAdapter).velocityFromNanos(m, d, h, w)

    /**
     * Never consumes a selection.
     */
    override fun onMenuItemSelected(menu: MenuModel?, item: MenuItem?): Boolean = false

    /**
     * Fixed at 500,000,000 ns whatever vectors are passed, the same duration the easing
     * constructor sets.
     */
    override fun durationNanos(s: AnimVector, e: AnimVector, o: AnimVector): Long =
        (500 * 1000000L)

    /**
     * Tries the named security providers in listed order, skipping any not installed, and returns
     * the first engine the delegate EngineCreator builds without throwing.
     */
    @Throws(GeneralSecurityException::class)
    override fun createInstance(s: String): Any {
        val tlsProviderIds: Array<out String> =
            arrayOf("GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt")
        val providers = ArrayList<Provider>()
        for (providerId in tlsProviderIds) {
            val provider = Security.getProvider(providerId) ?: continue
            providers.add(provider)
        }

        // Only the first failure is kept as the cause; later ones are discarded.
        var firstException: Exception? = null

        for (provider in providers) {
            try {
                return (delegate as EngineCreator).create(s, provider)
            } catch (e: Exception) {
                if (firstException == null) firstException = e
            }
        }

        // Reached when no listed provider is installed, in which case the cause is null, or when
        // every installed one failed.
        throw GeneralSecurityException(
            "No good Provider found.",
            firstException,
        )
    }

    /**
     * Points the TypedHolder at a new target wrapping the event sink and refreshes it; onCancel
     * clears the target and refreshes in the same way.
     */
    override fun onListen(listener: Any?, sink: EventSink) {
        val eventTarget = VideoPlayerHolder(sink)

        val holder = (delegate as TaggedHolder).value as TypedHolder
        holder.target = eventTarget
        holder.update()
    }

    override fun onCancel() {
        val holder = (delegate as TaggedHolder).value as TypedHolder

        holder.target = null
        holder.update()
    }

    fun setPaymentRequestEnabled2(enabled: Boolean) = (delegate as WebSettingsBoundaryInterface).setPaymentRequestEnabled(enabled)

    companion object {
        // A non-empty instanceName is appended after a dot, so "cam1" adds ".cam1"; an empty one
        // leaves the base channel name unchanged. The handler adapter wraps a TaggedHolder, while
        // the returned adapter wraps the TypedHolder that was passed into it.
        @JvmStatic
        fun createVideoEventChannel(
            messenger: BinaryMessenger,
            instanceName: String
        ): DelegateAdapter {
            val eventHolder = TypedHolder(22)
            val taggedHolder = TaggedHolder(eventHolder, 23)
            val channelName =
                "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents" +
                        if (instanceName.isNotEmpty()) {
                            ".$instanceName"
                        } else {
                            ""
                        }
            TemplateValue(
                16,
                messenger,
                StandardCodec.instance,
                channelName
            ).setHandler(DelegateAdapter(taggedHolder))
            return DelegateAdapter(eventHolder)
        }

        // The size is passed straight through; no range check is made here.
        @JvmStatic
        fun fromRandomBytes(size: Int): DelegateAdapter =
            DelegateAdapter(ByteSequence.copyOf(com.google.crypto.tink.internal.H_2.a(size)))
    }
}
