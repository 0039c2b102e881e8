package mqtt

/**
 * This encapsulates the definition of a connection endpoint.
 */
data class Endpoint(@JvmField val host: String, @JvmField val port: Int, @JvmField val scheme: String) {
    override fun toString(): String = "$scheme://$host:$port"
}
