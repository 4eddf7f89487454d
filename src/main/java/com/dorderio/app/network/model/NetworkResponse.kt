package com.dorderio.app.network.model

/** An answer of the app's server: the parsed [Success.data], or the [Failure.status] and raw body. */
sealed class NetworkResponse<out T> {
    class Success<T>(val data: T) : NetworkResponse<T>()
    class Failure(val status: Int, val body: Any?) : NetworkResponse<Nothing>()
}
