/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the ways of creating a signature. */
package com.pspdfkit.configuration.signatures

enum class SignatureCreationMode { DRAW, IMAGE, TYPE }
