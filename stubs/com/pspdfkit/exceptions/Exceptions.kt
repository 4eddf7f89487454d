/* Stand-in for the PDF SDK's public API (the SDK can't be had here): SDK exceptions. */
package com.pspdfkit.exceptions

open class PSPDFKitException(message: String?, cause: Throwable? = null) : RuntimeException(message, cause)

class PSPDFKitNotInitializedException(message: String) : PSPDFKitException(message)

class InvalidPSPDFKitLicenseException(message: String) : PSPDFKitException(message)
