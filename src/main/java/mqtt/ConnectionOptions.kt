/*
 * Holds MQTT connection settings in read-only fields taken from a builder. Most values are copied
 * unchanged. The constructor picks the TLS socket factory and trust manager based on whether the
 * proxy is secure, and derives a keep-alive timeout from the keep-alive interval. To change
 * options, call newBuilder, edit the builder, and build again.
 */
package mqtt

import collections.EmptyCollections
import collections.EmptyLists

import platform.TlsPlatform

import transport.Proxy

import javax.net.SocketFactory
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

class ConnectionOptions(builder: ConnectionOptionsBuilder) {
    @JvmField val subscriptions: List<*> = builder.subscriptions
    @JvmField val keepAlive: KeepAlive = builder.keepAlive
    @JvmField val clientId: String = builder.clientId
    @JvmField val username: String = builder.username
    @JvmField val password: String = builder.password
    @JvmField val cleanSession: Boolean = builder.cleanSession
    @JvmField val keepAliveTimeout: Int
    @JvmField val mqttVersion: Int = builder.mqttVersion
    @JvmField val protocol: EmptyCollections = builder.protocol
    @JvmField val socketFactory: SocketFactory = builder.socketFactory
    @JvmField val sslSocketFactory: SSLSocketFactory?
    @JvmField val trustManager: X509TrustManager?
    @JvmField val proxy: Proxy = builder.proxy
    @JvmField val properties: EmptyLists = builder.properties

    init {
        if (proxy.secure) {
            if (builder.sslSocketFactory != null) {
                sslSocketFactory = builder.sslSocketFactory
                // If an SSL socket factory is supplied without a trust manager, this throws
                // NullPointerException, so both must be set together.
                trustManager = builder.trustManager!!
            } else {
                // When no factory is supplied, both the trust manager and a matching factory come
                // from the current TLS platform.
                val manager = TlsPlatform.current.trustManager()
                trustManager = manager
                sslSocketFactory = TlsPlatform.current.sslSocketFactory(manager)
            }
        } else {
            sslSocketFactory = null
            trustManager = null
        }
        val keepAliveSeconds = builder.keepAlive.timeSeconds
        // This adds a 60-second margin. For example, timeSeconds 30 gives 90, and any value of -1
        // or lower gives -1.
        keepAliveTimeout = if (-1 < keepAliveSeconds) keepAliveSeconds + 60 else -1
    }

    /**
     * keepAliveTimeout is not copied because building again derives it from keepAlive. The TLS
     * pair is copied, so it survives a rebuild.
     */
    fun newBuilder(): ConnectionOptionsBuilder {
        val builder = ConnectionOptionsBuilder()
        builder.subscriptions = subscriptions
        builder.keepAlive = keepAlive
        builder.clientId = clientId
        builder.username = username
        builder.password = password
        builder.cleanSession = cleanSession
        builder.mqttVersion = mqttVersion
        builder.protocol = protocol
        builder.socketFactory = socketFactory
        builder.sslSocketFactory = sslSocketFactory
        builder.trustManager = trustManager
        builder.proxy = proxy
        builder.properties = properties
        return builder
    }

    companion object {
        @JvmField
        val defaultProxy: Proxy = Proxy.DEFAULT
    }
}
