package com.dorderio.app.network.model

/** A value read from the server, or the status and body of the failed call. */
sealed class NetworkResponse<out T> {
    class Success<T>(val data: T) : NetworkResponse<T>()
    class Failure(val status: Int, val body: Any?) : NetworkResponse<Nothing>()
}

/** The outcome of a campaigns fetch; [formatsChanged] when they differ from those held before, else they are [fromCache]. */
class FormatsResponse(val success: Boolean, val formatsChanged: Boolean) {
    val fromCache get() = !formatsChanged
}
