/*
 * Holds one process-wide localization listener, lazily creating a default listener on first
 * request unless one was already set.
 */
package com.pspdfkit.internal.utilities

import com.pspdfkit.listeners.DefaultLocalizationListener
import com.pspdfkit.listeners.LocalizationListener

internal object LocalizationListenerProvider {
    private var localizationListener: LocalizationListener? = null

    /**
     * Synchronized so concurrent first calls to this getter create and store only one default
     * listener.
     */
    @Synchronized
    fun getLocalizationListener(): LocalizationListener {
        var listener = localizationListener
        if (listener == null) {
            listener = DefaultLocalizationListener()
            localizationListener = listener
        }

        return listener
    }

    fun setLocalizationListener(listener: LocalizationListener) {
        localizationListener = listener
    }
}
