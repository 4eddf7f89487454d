/* Stand-in for the PDF SDK's public API (the SDK can't be had here): light or night theme. */
package com.pspdfkit.configuration.theming

enum class ThemeMode { DEFAULT, NIGHT }
