package com.ixridex.a4client.remote.newbackend.newmethod

/**
 * One state of a request: its status, the parsed body on success, the parsed error on failure,
 * and vo, a value the caller sends along with the success (a quote id, a title, an answer).
 */
data class Resource<out T, out E>(
    val status: Status,
    val data: T?,
    val error: E?,
    val vo: Any? = null
) {
    companion object {
        fun <T, E> success(data: T?, id: Any? = null): Resource<T, E> =
            Resource(Status.SUCCESS, data, null, id)

        fun <T, E> error(error: E?): Resource<T, E> =
            Resource(Status.ERROR, null, error)

        fun <T, E> loading(): Resource<T, E> =
            Resource(Status.LOADING, null, null)
    }
}
