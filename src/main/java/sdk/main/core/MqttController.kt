/*
 * Runs one process-wide MQTT connection for the SDK: init builds the client and a proxy-backed
 * courier service, connects the primary and any backup client, and subscribes to the app's
 * configuration topic, whose JSON payloads update dynamic config. User and device ids flow into a
 * derived per-user topic. Client events map the primary connection's context onto a connection
 * state flow. After initIAM, each change of topic or state re-subscribes the courier service to
 * that topic while connected and passes each received in-app message to the in-app messaging
 * module. mqttClient and courierService are lateinit and assigned only inside init.
 */
package sdk.main.core

import android.app.Application
import android.content.Context

import androidx.lifecycle.DefaultLifecycleObserver

import auth.AuthProvider

import app.bridge2.ServiceBridge

import client.MqttClient

import com.google.crypto.tink.internal.G_2

import config.ClientConfig

import engine.ClientCore

import events.ErrorEvent
import events.EventSink
import events.MqttEvent

import executor.ServiceMethodExecutor

import bridge.ClientHolder
import bridge.DelegateAdapter

import io.reactivex.disposables.CompositeDisposable

import java.lang.reflect.Proxy
import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

import listener.MqttMessageListener

import logging.EventLogger

import messages.ProtoAdapterFactory

import model.ConnectionState
import model.MqttMessage

import mqtt.ConnectionOptions
import options.MqttTransport

import org.json.JSONObject

import parsing.ServiceMethodParser

import payload.MessageBytes

import platform.RuntimePlatform

import policy.ReconnectPolicy
import policy.RetryPolicy

import proxy.DefaultMethodInvoker

import qos.QualityOfService

import resolver.FactoryResolver

import scheduling.ProviderWrapper
import scheduling.SchedulerSettings

import sdk.main.core.ext.HistoryStateFlow
import sdk.main.core.ext.withHistory
import sdk.main.core.inappmessaging.model.message.IAMMessage

import service.ServiceProxyHandler

import store.MqttStore

import streams.JsonAdapterFactory

import transport.ConnectionHandle

import util.mqtt

/**
 * Singleton whose coroutines run on the main dispatcher under a SupervisorJob, so one failing
 * collector does not cancel the others.
 */
internal object MqttController : DefaultLifecycleObserver, CoroutineScope by CoroutineScope(Dispatchers.Main + SupervisorJob()) {

    private lateinit var app: Application
    private lateinit var mqttClient: MqttClient
    private lateinit var courierService: MqttCourierService
    /**
     * Guards init so the client and courier service are built at most once per process; nothing
     * resets it.
     */
    private var inited = false

    // CONFIG
    internal val mqttConfig = HistoryStateFlow(
        MqttConfig()
    )

    // FOREGROUND
    private val isForeground = MutableStateFlow(false)

    // USER ID & DEVICE ID
    private val userId = MutableStateFlow<String?>(null)
    private val deviceId = MutableStateFlow<String?>(null)

    /**
     * Written only by the collector in the init block; topic below is the read side that initIAM
     * watches.
     */
    private val topicState = MutableStateFlow<String?>(null)
    private val topic: HistoryStateFlow<String?> = topicState.withHistory(this)

    private val shouldConnectAndConfig: Flow<Pair<MqttConfig, Boolean>> = combine(
        mqttConfig, isForeground
    ) { config, foreground -> Pair(config, foreground) }

    /**
     * Starts as INITIALISED and is rewritten only by eventHandler on each client event.
     */
    private val mqttConnectionState = MutableStateFlow<ConnectionState>(ConnectionState.INITIALISED)

    private fun generateMqttDeviceId() = generateMqttDeviceId(deviceId.value)

    /**
     * For app id "abc" and device id "d1" this yields "ANDROID_abc_d1". If either is missing it
     * returns null, though the log line still prints the missing part as null.
     */
    private fun generateMqttDeviceId(deviceId: String?): String? {
        val id = deviceId
        val appKey = CoreInternal.sharedInstance()?.config?.appKey?.toAppId
        CoreInternal.sharedInstance()?.L?.i("[MQTT_CONTROLLER] Connection: DEVICE ID: ANDROID_${appKey}_${id}")
        return if (appKey != null && id != null) "ANDROID_${appKey}_${id}" else null
    }

    fun updateUserId(userId: String?) {
        CoreInternal.sharedInstance()?.L?.i("[MQTT_CONTROLLER] Connection: updatedUserId: $userId")
        this.userId.value = userId
    }

    fun updateDeviceId(deviceId: String?) {
        CoreInternal.sharedInstance()?.L?.i("[MQTT_CONTROLLER] Connection: updatedDeviceId: $deviceId")
        this.deviceId.value = deviceId
    }

    fun updateMqttConfig(config: MqttConfig) {
        mqttConfig.value = config
    }

    /**
     * Runs when the object is first touched. Both ids start null, so the first topic emitted is
     * null until updateUserId or updateDeviceId supply a value.
     */
    init {
        launch {
            userId.combine(deviceId) { u, d -> generateTopic(u, d) }.collect {
                topicState.value = it
            }
        }
    }

    private fun generateTopic() = generateTopic(userId.value, deviceId.value)

    /**
     * A user id wins over a device id. With app id "abc", user "42" gives "IN_APP/abc/U42"; with
     * no user and device "d1" it gives "IN_APP/abc/Ad1". With neither, the empty name becomes null
     * through takeIf, and so does the result.
     */
    private fun generateTopic(userId: String?, deviceId: String?): String? {
        val topicName = when {
            userId != null -> "U$userId"
            deviceId != null -> "A$deviceId"
            else -> ""
        }.takeIf { it.isNotEmpty() }
        val appKey = CoreInternal.sharedInstance()?.config?.appKey?.toAppId
        CoreInternal.sharedInstance()?.L?.i("[MQTT_CONTROLLER] Connection: TOPIC: IN_APP/$appKey/$topicName")
        return if (appKey != null && topicName != null) "IN_APP/$appKey/$topicName" else null
    }

    private fun initialiseCourier() {
        val authenticator = object : AuthProvider {
            override fun authenticate(
                options: ConnectionOptions,
                isReconnect: Boolean
            ): ConnectionOptions {
                // The password is read from mqttConfig on every connect and reconnect, so a config
                // set through updateMqttConfig applies from the next authentication.
                val builder = options.toBuilder()
                builder.password = mqttConfig.value.password
                return ConnectionOptions(builder)
            }
        }
        val retryPolicy = RetryPolicy(maxRetries = 100)
        val storeSettings = SchedulerSettings()
        val storeProvider = ProviderWrapper(app.applicationContext.mqtt(), 0)
        val reconnectPolicy = ReconnectPolicy(
            MqttTransport(
                MqttStore(storeProvider, storeSettings)
            ),
            145
        )
        val loggerSettings = SchedulerSettings()
        val loggerProvider = ProviderWrapper(app.applicationContext.mqtt(), 1)
        val config =
            ClientConfig(
                authenticator,
                eventHandler,
                EventLogger(loggerProvider, loggerSettings),
                retryPolicy,
                reconnectPolicy,
                159
            )
        // mqttClient is always a ServiceBridge wrapping a ClientHolder; the casts in init and
        // eventHandler depend on this.
        mqttClient = ServiceBridge(ClientHolder(app = app, config = config))
        val serviceBridge = mqttClient as ServiceBridge

        // Builds the service proxy from the non-default methods declared on MqttCourierService
        val streamFactories = listOf(JsonAdapterFactory())
        val messageFactories = listOf(ProtoAdapterFactory())
        val adapter = DelegateAdapter(serviceBridge)
        val messageResolver = G_2(messageFactories)
        val streamResolver = FactoryResolver(streamFactories)
        val runtimePlatform = RuntimePlatform.DEFAULT
        val invoker = DefaultMethodInvoker(runtimePlatform)
        val serviceClass = MqttCourierService::class.java
        // Throws IllegalArgumentException if MqttCourierService becomes a class or extends another
        // interface.
        require(serviceClass.isInterface) { "Service declarations must be interfaces." }
        require(serviceClass.interfaces.isEmpty()) { "Service interfaces must not extend other interfaces." }
        // Default interface methods are left to the invoker. Any declared method for which the
        // parser gives no serviceMethod is dropped from the executor's table.
        val serviceMethods = serviceClass.declaredMethods.filterNot { runtimePlatform.isDefaultMethod(it) }
        val parsedMethods = serviceMethods.mapNotNull { method ->
            ServiceMethodParser(method, streamResolver, messageResolver).serviceMethod?.let { method to it }
        }
        val executor = ServiceMethodExecutor(24, parsedMethods.toMap(), adapter, false)
        // Every call on courierService goes through ServiceProxyHandler, which hands it to the
        // invoker or the executor.
        courierService = serviceClass.cast(
            Proxy.newProxyInstance(
                serviceClass.classLoader,
                arrayOf(serviceClass),
                ServiceProxyHandler(invoker, executor)
            )
        )!!
    }


    fun init(context: Context) {
        // A repeat call only logs, and its context argument is ignored.
        if (inited) {
            CoreInternal.sharedInstance()?.L?.i("[MQTT_CONTROLLER] Connection: initialized before!")
            return
        }
        // Set before any client work, so even if a later step throws, further calls return early.
        inited = true
        CoreInternal.sharedInstance()?.L?.i("[MQTT_CONTROLLER] Connection: init connection ")
        app = context.applicationContext as Application
        // Seeding both ids also makes the init-block collector recompute the topic.
        updateUserId(CoreInternal.sharedInstance()?.userId)
        updateDeviceId(CoreInternal.sharedInstance()?.deviceID)

        initialiseCourier()
        // Uses the device id stored just above. If there is no app id or device id, a random
        // "clientId_" id is generated, so such installs get a new client id on each process start.
        val mqttDeviceId = generateMqttDeviceId()
        // Without an app id or device id, the install connects with a client id of its own.
        val options = mqttConnectOptions(mqttDeviceId ?: "clientId_${UUID.randomUUID()}")
        // Connects the primary client and, if present, the backup client with the same options
        ((mqttClient as ServiceBridge).target as ClientHolder).apply {
            (primaryClient as ClientCore).let {
                // Primary and backup clients receive the same options object and both reconnect
                // automatically.
                it.options = options
                it.autoReconnect = true
                it.scheduler.scheduleConnect(10L)
            }
            (backupClient as ClientCore?)?.let {
                // The backup client is optional; when the holder has none, this block is skipped.
                it.options = options
                it.autoReconnect = true
                it.scheduler.scheduleConnect(10L)
            }
        }

        val appId =
            CoreInternal.sharedInstance()?.config?.appKey?.toAppId
        // With no app id there is no config topic, and no dynamic-config subscription is made.
        val appConfigTopic = appId?.let { "APP_CONFIG/$appId" }
        appConfigTopic?.let {

            CoreInternal.sharedInstance()?.L?.i("[MQTT_CONTROLLER] Connection: connect to config topic: $appConfigTopic")
            //subscribe config topic
            (mqttClient as ServiceBridge).subscribeWithQos(Pair(appConfigTopic, QualityOfService.TWO))
            (mqttClient as ServiceBridge).addTopicListener(
                appConfigTopic,
                object : MqttMessageListener {
                    // A payload that is not MessageBytes, or text that is not valid JSON, throws
                    // inside the try and is only logged at debug level, so the config stays
                    // unchanged.
                    override fun onMessageReceived(mqttMessage: MqttMessage) {
                        try {
                            val message =
                                String((mqttMessage.payload as MessageBytes).value, Charsets.UTF_8)
                            val json = JSONObject(message)
                            CoreInternal.sharedInstance().L.d("[MQTT_CONTROLLER] dynamic config received " + json)
                            CoreInternal.sharedInstance().moduleDynamicConfig.updateDynamicConfigValues(
                                json,
                                false
                            )
                        } catch (e: Exception) {
                            CoreInternal.sharedInstance().L.d("[MQTT_CONTROLLER] dynamic config failed to parse ... ")

                        }
                    }
                })

        }
    }

    fun initIAM() {
        // Each call launches two more collectors. Because StateFlow replays its current value,
        // both fire once right away, so a client that is already connected subscribes at once.
        topic.invoke { topicAndConnectionStateChanged(true) }
        mqttConnectionState.invoke { topicAndConnectionStateChanged(false) }
    }

    /**
     * collectLatest cancels a still-running action when a newer value arrives.
     */
    private fun <T> Flow<T>.invoke(action: suspend (T) -> Unit) {
        launch {
            collectLatest(action)
        }
    }

    fun topicAndConnectionStateChanged(resubscribe: Boolean) {
        CoreInternal.sharedInstance()?.L?.i("[MQTT_CONTROLLER] Connection: topicAndConnectionStateChanged....")
        // Does nothing until the connection is CONNECTED. The state collector from initIAM calls
        // this again when that state is reached.
        if (mqttConnectionState.value == ConnectionState.CONNECTED) {
            try {
                // clear disposes the previous topic subscription before adding the new one, so at
                // most one stays live. A null topic leaves the current subscription in place.
                topic.value?.let { topic ->
                    compositeDisposable.clear()
                    compositeDisposable.add(courierService.subscribe(topic).subscribe { message: IAMMessage ->
                        CoreInternal.sharedInstance()?.L?.i("[MQTT_CONTROLLER] Connection: received: $message")
                        // Each message is passed on as a one-element list.
                        CoreInternal.sharedInstance().moduleIAM.updateMessages(listOf(message))
                    })
                }
             } catch (ex: Exception) {
                // Any exception while subscribing is printed and swallowed, leaving no new
                // subscription.
                ex.printStackTrace()
            }
        }
    }

    /**
     * Declared after the init block, but it is read only when init calls initialiseCourier, by
     * which time the object is fully initialized.
     */
    private val eventHandler = object : EventSink {
        override fun onEvent(event: MqttEvent) {
            CoreInternal.sharedInstance()?.L?.i("[MQTT_CONTROLLER] Connection: Received event: $event")
            // Only the primary client's context is consulted; the backup client's state never
            // reaches mqttConnectionState.
            val connectionContext =
                (((mqttClient as ServiceBridge).target as ClientHolder).primaryClient as ClientCore).connectionContext
            // Checks run in order. For example, a context reporting both connecting and connected
            // maps to CONNECTING.
            mqttConnectionState.value =
                when {
                    connectionContext.isConnecting() -> ConnectionState.CONNECTING

                    connectionContext.isConnected() -> {
                        ConnectionState.CONNECTED
                    }

                    connectionContext.isDisconnecting() -> ConnectionState.DISCONNECTING

                    // If the holder is null, the comparison is false and the state falls back to
                    // INITIALISED.
                    connectionContext.holder?.let { (it.connection as ConnectionHandle).isDisconnected() } == true -> ConnectionState.DISCONNECTED
                    else -> ConnectionState.INITIALISED
                }
            (event as? ErrorEvent)?.cause?.printStackTrace()
        }

    }

    private val compositeDisposable = CompositeDisposable()

    /**
     * Feeds the foreground flag combined with the config in shouldConnectAndConfig.
     */
    fun onActivityPaused() {
        isForeground.value = false
    }

    fun onActivityResume() {
        isForeground.value = true
    }
}
