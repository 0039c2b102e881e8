/*
 * Hooks for loading state, parsed success, parsed error and transport failure.
 */
package com.ixridex.a4client.remote

interface OnServerResponseListener<R, E> {
    fun loading(isLoading: Boolean)
    fun onSuccess(response: R)
    fun onError(error: E)
    fun onFailure(error: Throwable)
}
