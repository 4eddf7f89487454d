/* Stand-in for the PDF SDK's public API (the SDK can't be had here): initialisation entry; its licence check always refuses, so it never becomes initialised. */
package com.pspdfkit

import android.content.Context
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.initialization.InitializationOptions

object PSPDFKit {
    @Volatile private var initialized = false

    /** Checks the licence key of [options]; no key is valid for this stand-in, so it always throws. */
    @JvmStatic
    fun initialize(context: Context, options: InitializationOptions) {
        throw InvalidPSPDFKitLicenseException(
            if (options.licenseKey.isNullOrEmpty()) "No licence key given." else "The licence key is not valid."
        )
    }

    @JvmStatic
    fun isInitialized(): Boolean = initialized
}
