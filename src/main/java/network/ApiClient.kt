package network

import com.ixridex.a4client.remote.ApiFactory
import com.ixridex.a4client.remote.newbackend.APIs

/**
 * The rating screen's client: the new backend's APIs on ApiFactory's base URL and token, raw bodies
 * parsed by the callers' handlers.
 */
object ApiClient {
    val api: APIs
        get() = ApiFactory.api

    /** Longer timeouts, for the comment images. */
    val uploader: APIs
        get() = ApiFactory.create(APIs::class.java, 120)
}
