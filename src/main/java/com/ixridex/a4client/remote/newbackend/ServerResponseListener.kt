/*
 * Listener with empty default callbacks, so subclasses override only the events they need.
 */
package com.ixridex.a4client.remote.newbackend

import org.json.JSONException

open class ServerResponseListener<R, E> {
    @Throws(JSONException::class)
    open fun onSuccess(response: R) {}

    open fun onError(error: E) {}

    open fun onFailure(error: Throwable) {}

    open fun loading(isLoading: Boolean) {}
}
