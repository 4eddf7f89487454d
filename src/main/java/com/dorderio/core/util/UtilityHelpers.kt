package com.dorderio.core.util

import java.io.Closeable
import java.util.Locale

/** [use] for a suspending [block]: closes the receiver afterwards, also on failure. */
suspend fun <T : Closeable?, R> T.useSuspending(block: suspend (T) -> R): R {
    var failure: Throwable? = null
    try {
        return block(this)
    } catch (t: Throwable) {
        failure = t
        throw t
    } finally {
        try {
            this?.close()
        } catch (t: Throwable) {
            failure?.addSuppressed(t) ?: throw t
        }
    }
}

/** The country with this ISO code, named in the user's language. */
val String.countryName: String
    get() = Locale("", this).displayCountry
