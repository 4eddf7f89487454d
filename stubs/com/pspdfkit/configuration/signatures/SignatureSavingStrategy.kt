/* Stand-in for the PDF SDK's public API (the SDK can't be had here): whether created signatures are saved. */
package com.pspdfkit.configuration.signatures

enum class SignatureSavingStrategy { ALWAYS_SAVE, NEVER_SAVE, SAVE_IF_SELECTED }
