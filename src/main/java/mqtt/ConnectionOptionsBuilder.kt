/*
 * Collects connection settings in public mutable fields, each starting at a default, until
 * ConnectionOptions reads them. Only the two setters validate their input, so direct writes to the
 * fields skip those checks.
 */
package mqtt

import collections.EmptyCollections
import collections.EmptyLists

import transport.Proxy

import javax.net.SocketFactory
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * <p>Builder to construct the ConnectionOptions.</p>
 *
 */
class ConnectionOptionsBuilder {
    @JvmField var subscriptions: List<*> = EmptyLists.instance
    @JvmField var keepAlive: KeepAlive = KeepAlive.DEFAULT
    @JvmField var clientId = ""
    @JvmField var username = ""
    @JvmField var password = ""
    @JvmField var cleanSession = false
    @JvmField var mqttVersion = 2
    @JvmField var protocol: EmptyCollections = EmptyCollections.instance
    @JvmField var socketFactory: SocketFactory = SocketFactory.getDefault()
    @JvmField var sslSocketFactory: SSLSocketFactory? = null
    @JvmField var trustManager: X509TrustManager? = null
    @JvmField var proxy: Proxy = ConnectionOptions.defaultProxy
    @JvmField var properties: EmptyLists = EmptyLists.instance

    //Set client's ID
    fun setClientId(clientId: String) {
        // An empty ID is rejected with IllegalArgumentException, and the previous value is kept.
        require(clientId.isNotEmpty()) { "clientId cannot be empty" }
        this.clientId = clientId
    }

    fun setKeepAlive(keepAlive: KeepAlive) {
        // Only intervals of at least one second pass. ConnectionOptions then derives a timeout of
        // at least 61 from them.
        require(keepAlive.timeSeconds > 0) { "keepAlive timeSeconds must be >0" }
        this.keepAlive = keepAlive
    }
}
