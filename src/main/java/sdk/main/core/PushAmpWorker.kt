/*
 * Runs a background worker that connects to the broker described by MqttConfig and shows incoming
 * inbox messages as notifications. doWork starts a separate thread and returns success at once.
 * That thread first replays one cached message, then builds a client ID and topic from the app key
 * and the device or user ID, configures the connection and registers a message listener. Each
 * received message, like the cached one, goes through displayMessage. displayMessage either posts
 * a notification or, when the session flag is set or isInDND returns true, stores the message in
 * SharedPref with an expiry; the cached replay and the listener share that flag.
 */
package sdk.main.core

import B3.F_2
import F4.c_2
import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.gson.Gson
import java.util.Calendar
import java.util.Date
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource

internal class PushAmpWorker(context: Context, parameters: WorkerParameters) :
    Worker(context, parameters) {
    /**
     * Reset when the worker thread starts; eventHandler adds ttl to it on every event.
     */
    private var startTimeMark = TimeSource.Monotonic.markNow()
    private lateinit var mqttClient: c_2
    private lateinit var workerThread: Thread
    var threadIsRunning: Boolean = false

    /**
     * Built once per worker instance from the application context and handed to the client below
     * as its pingSender.
     */
    private val pingSender: c5.c_2 = run {
        val executor = p5.d_2(100L)
        val manager = F_2.s(applicationContext.applicationContext)
        G5.c_2(p5.a_2(manager, 1), executor)
    }

    val ttl = 180.seconds
    private val eventHandler =
        object : R4.a_2 {
            override fun onEvent(mqttEvent: R4.M_2) {
                // the resulting deadline is not used
                startTimeMark + ttl
            }
        }

    override fun doWork(): Result {
        val app = applicationContext
        var messageDisplayedInThisSession = false
        CoreInternal.sharedInstance().L.d("[PUSH_AMP] WORKER is starting")
        // Everything below runs on this thread, so doWork returns before any connection exists;
        // exceptions inside it are caught and logged at the end rather than failing the work.
        workerThread =
            Thread {
                try {
                    startTimeMark = TimeSource.Monotonic.markNow()
                    CoreInternal.sharedInstance().L.d("[PUSH_AMP] WORKER check with backend")
                    // 0/ first try to show any pending
                    SharedPref.getACachedPushMessage(app)?.let {
                        // display if we can
                        messageDisplayedInThisSession = it.data?.let {
                            displayMessage(it, null, messageDisplayedInThisSession, app)
                        } ?: false
                    }

                    val userId = CoreInternal.sharedInstance()?.userId
                    val deviceId = CoreInternal.sharedInstance()?.deviceID
                    val mqttConfig = MqttConfig()
                    // A user ID takes precedence over the device ID: userId 42 gives "U42",
                    // otherwise deviceId "abc" gives "Aabc"; with neither the value is null,
                    // though the connection branch below requires a deviceId.
                    val device =
                        if (userId != null) {
                            "U" + userId
                        } else if (deviceId != null) {
                            "A" + deviceId
                        } else {
                            null
                        }

                    // 1/ the connection requires an app key and a device id
                    val appKey = CoreInternal.sharedInstance()?.config?.appKey
                    // Decoded key bytes are folded big-endian into a Long, each byte taken
                    // unsigned: bytes 0x01, 0x02 give 1*256+2 = 258. With more than eight bytes
                    // the earliest ones are shifted out.
                    val appId =
                        Base64.decode(
                            appKey,
                            0,
                        ).fold(0L) { acc, byte -> (acc shl 8) + (byte.toLong() and 0xFF) }

                    // Without an app key or device ID nothing is connected, and the thread ends
                    // after the cached-message step.
                    if (appKey != null && deviceId != null) {
                        // For example, appId 258 and deviceId "abc" give client ID
                        // "ANDROID_258_abc" and, for userId 42, topic "IN_BOX/258/U42".
                        val clientId = "ANDROID_" + appId + "_" + deviceId
                        val topic = "IN_BOX/" + appId + "/" + device

                        val builder = W4.c_2()
                        // Port 8883 selects the "ssl" scheme and any other port selects "tcp"; a
                        // missing host becomes an empty string.
                        val serverUris =
                            listOf(
                                W4.e_2(
                                    mqttConfig.host ?: "",
                                    mqttConfig.port,
                                    if (mqttConfig.port == 8883) "ssl" else "tcp",
                                ),
                            )
                        if (serverUris.isEmpty()) {
                            throw IllegalArgumentException("serverUris cannot be empty")
                        }
                        builder.a = serverUris
                        builder.a(clientId)
                        builder.d = mqttConfig.username
                        builder.e = mqttConfig.password
                        builder.f = false
                        builder.b(W4.b_2())
                        val options = W4.d_2(builder)

                        mqttClient =
                            j8.c_2(
                                n.m1_2(
                                    app,
                                    H4.b_2(
                                        authenticator =
                                            object : E4.a_2 {
                                                // Called on connect and on reconnect; it copies the
                                                // given options and sets mqttConfig.password on them
                                                // again before returning them.
                                                override fun authenticate(
                                                    connectOptions: W4.d_2,
                                                    reconnect: Boolean,
                                                ): W4.d_2 {
                                                    val optionsBuilder = connectOptions.a()
                                                    optionsBuilder.e = mqttConfig.password
                                                    return W4.d_2(optionsBuilder)
                                                }
                                            },
                                        eventSink = eventHandler,
                                        pingSender = pingSender,
                                        messageStore = G4.b_2(maximumMessageCount = 100),
                                    ),
                                ),
                            )

                        // The same options and settings are written into the object held in the
                        // bridge's e field and, when present, into the one held in j_2.
                        val socketAsyncBridge =
                            (mqttClient as j8.c_2)
                                .b as n.m1_2
                        (socketAsyncBridge.e as O4.a_2)
                            .p = options
                        (socketAsyncBridge.e as O4.a_2)
                            .r = true
                        (socketAsyncBridge.e as O4.a_2)
                            .f
                            .a(10L)

                        val secondaryConnection = socketAsyncBridge.j_2 as O4.a_2?
                        if (secondaryConnection != null) {
                            secondaryConnection.p = options
                            secondaryConnection.r = true
                            secondaryConnection.f.a(10L)
                        }

                        CoreInternal.sharedInstance()?.L?.i(
                            "[PUSH_AMP] Worker subscribe  TOPIC: $topic with deviceId $clientId",
                        )
                        (mqttClient as j8.c_2).z(
                            C9.h_2(
                                topic,
                                m4.b_2.TWO,
                            ),
                        )
                        (mqttClient as j8.c_2).n(
                            topic,
                            object : M4.a_2 {
                                // Payload bytes are decoded with the platform default charset and
                                // parsed by Gson into a map. Gson turns JSON numbers into Double,
                                // which matches the Double cast on ttl in displayMessage. "data"
                                // must be a JSON object of string values.
                                override fun onMessageReceived(mqttMessage: N4.b_2) {
                                    try {
                                        val payload = mqttMessage.b as Za.a_2
                                        val res = String(payload.e as ByteArray)
                                        val type = object : u8.a_2<Map<String, Any>>() {}.type
                                        val map = Gson().fromJson<Map<String, Any>>(res, type)
                                        val data = map["data"] as MutableMap<String, String>
                                        val ttl = map["time_to_live"]
                                        CoreInternal
                                            .sharedInstance()
                                            .L
                                            .d("[PUSH_AMP] received an inbox message with payload: $res")
                                        // Messages whose data has no "id" are ignored. Otherwise
                                        // the display result replaces the session flag: while it
                                        // is true the next message is cached, and caching returns
                                        // false, which clears the flag again.
                                        data["id"]?.let {
                                            messageDisplayedInThisSession =
                                                displayMessage(
                                                    data,
                                                    ttl,
                                                    messageDisplayedInThisSession,
                                                    app,
                                                )

                                            CoreInternal
                                                .sharedInstance()
                                                .L
                                                .sendLog(
                                                    "[PUSH_AMP] displayed a message ($messageDisplayedInThisSession) with id: ${
                                                        data["id"]
                                                    }",
                                                )
                                        }
                                    } catch (e: Exception) {
                                        // Any parse or cast failure, such as a missing "data"
                                        // object, is logged and that message is dropped.
                                        CoreInternal.sharedInstance().L.e(
                                            "[PUSH_AMP] parsing message failed: $e",
                                        )
                                    }
                                }
                            },
                        )
                    }
                } catch (e: Exception) {
                    CoreInternal.sharedInstance().L.e(
                        "[PUSH_AMP] the whole things goes wrong$e",
                    )
                }
            }
        // threadIsRunning is set only after start, and the Result is returned without waiting for
        // the thread.
        workerThread.start()
        threadIsRunning = true
        CoreInternal.sharedInstance().L.i("[PUSH_AMP] WORKER Thread started ${workerThread.id}")
        return Result.success()
    }

    /**
     * Reads the do-not-disturb hours from dynamic config and returns false only when the current
     * hour lies strictly between them. With from 9 and to 21, hours 10 to 20 give false and every
     * other hour gives true. If to is at most from+1 the range is empty, so the result is always
     * true; a missing or non-Int value also yields true.
     */
    private fun isInDND(): Boolean {
        return try {
            val startTime =
                CoreInternal
                    .sharedInstance()
                    .moduleDynamicConfig.getValue("pushAmpDDFrom") as Int
            val endTime =
                CoreInternal.sharedInstance().moduleDynamicConfig.getValue("pushAmpDDTo") as Int
            val now = Calendar.getInstance()
            val hourOfDay = now.get(Calendar.HOUR_OF_DAY)
            CoreInternal.sharedInstance()?.L?.let {
                it.d("[PUSH_AMP] DnD from $startTime, DnDTo  $endTime, hourOfDay $hourOfDay, DND APPLIED? ${!(hourOfDay in startTime + 1..<endTime)}")
            }
            !(hourOfDay in startTime + 1..<endTime)
        } catch (e: Exception) {
            true
        }
    }

    internal fun displayMessage(
        data: Map<String, String>,
        ttl: Any?,
        messageDisplayedInThisSession: Boolean,
        app: Context,
    ): Boolean {
        // A message is held back rather than shown when one was already shown this session or
        // isInDND is true.
        if (messageDisplayedInThisSession || isInDND()) {
            val now = Calendar.getInstance()
            now.time = Date()
            try {
                // Expiry is now plus ttl seconds, so ttl 3600.0 expires one hour later; a null
                // ttl, or one that is not a Double, gives 28 days.
                if (ttl == null) {
                    now.add(Calendar.DAY_OF_MONTH, 28)
                } else {
                    now.add(Calendar.SECOND, (ttl as Double).toInt())
                }
            } catch (e: Exception) {
                now.add(Calendar.DAY_OF_MONTH, 28)
            }
            SharedPref.addCachedPushMessage(
                data["id"]?.let { PushAmpCacheMessage(it, false, now.time, data) },
                app,
                false,
            )
            // Returns false so callers record that nothing was displayed.
            return false
        }

        // The icon comes from the manifest meta-data key PushHandler.DEFAULT_PUSH_ICON_META,
        // falling back to the app icon when the key is absent or the lookup throws.
        val pushIconResourceId =
            try {
                val ai =
                    app.packageManager.getApplicationInfo(
                        app.packageName,
                        PackageManager.GET_META_DATA,
                    )
                ai.metaData.getInt(PushHandler.DEFAULT_PUSH_ICON_META, app.applicationInfo.icon)
            } catch (e: Exception) {
                app.applicationInfo.icon
            }
        // The most recently stored push channel is used, or "INT_TMP_MARKETING_AMPLIFIER" when
        // none is stored; CoreProxy's return value becomes the caller's session flag.
        val channel = SharedPref.getLatestPushChannel(app)
        return CoreProxy.displayMessage(
            app,
            data,
            channel ?: "INT_TMP_MARKETING_AMPLIFIER",
            pushIconResourceId,
            null,
        )
    }
}
