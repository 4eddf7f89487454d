package com.pspdfkit.internal.utilities

import android.content.Context
import androidx.compose.runtime.internal.StabilityInferred

/**
 * This class stores the application context statically, which helps when we need one
 * but don't have any reference to that context available.
 */
@StabilityInferred(parameters = 0)
internal object ApplicationContextProvider {
    /**
     * The contained context should always be the application context and not an other
     * context (possibly leaking object).
     */
    private var applicationContextReference: Context? = null
    /**
     * Reading before any assignment throws IllegalStateException. The setter stores whatever it is
     * given, strongly, and does not call applicationContext on it.
     */
    var applicationContext: Context
        get() = applicationContextReference ?: throw IllegalStateException(
            "The application context should not be null. " +
                "Please call fun setApplicationContext(context: Context) first"
        )
        set(value) {
            applicationContextReference = value
        }
}
