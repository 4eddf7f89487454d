/* Stand-in for the PDF SDK's public API (the SDK can't be had here): told when immersive mode turns on or off. */
package com.pspdfkit.ui

interface ImmersiveModeCallback {
    fun isImmersiveModeEnabled(enabled: Boolean)
}
