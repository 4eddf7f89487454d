/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the colours of the compose UI. */
package com.pspdfkit.compose.theme

data class UiColorScheme(val mainToolbarColors: MainToolbarColors)
