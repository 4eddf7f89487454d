/* Stand-in for the PDF SDK's public API (the SDK can't be had here): initialisation options. */
package com.pspdfkit.initialization

data class InitializationOptions(val licenseKey: String?, val fontPaths: List<String> = emptyList())
