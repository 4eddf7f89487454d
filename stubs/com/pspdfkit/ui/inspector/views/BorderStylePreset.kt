/* Stand-in for the PDF SDK's public API (the SDK can't be had here): border style presets. */
package com.pspdfkit.ui.inspector.views

data class BorderStylePreset(val name: String) {
    companion object {
        @JvmField val SOLID = BorderStylePreset("solid")
        @JvmField val DASHED = BorderStylePreset("dashed")
    }
}
