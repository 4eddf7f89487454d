package com.pspdfkit.internal.core

import android.content.Context
import com.getkeepsafe.relinker.ReLinker

/**
 * Contains a utility method to load the native core libraries with ReLinker.
 */
object ReLinkerLoader {
    /** Logger for ReLinker. */
    class Logger : ReLinker.Logger {
        /**
         * Every message is discarded, so this logger never produces output.
         */
        override fun log(message: String) {
            // No-op.
        }
    }

    private const val LOG_TAG = "PSPDF.ReLinkerLoader"

    /**
     * Loads the given library with ReLinker.
     */
    fun loadLibrary(context: Context?, libraryName: String) {
        // A null context is passed through unchanged.
        ReLinker.loadLibrary(context, libraryName, "2024.4.0", null)
    }
}
