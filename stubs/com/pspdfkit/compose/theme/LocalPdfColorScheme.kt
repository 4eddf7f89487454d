/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the colour scheme in effect for the compose UI. */
package com.pspdfkit.compose.theme

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalPdfColorScheme: ProvidableCompositionLocal<UiColorScheme> =
    staticCompositionLocalOf { error("No UiColorScheme provided") }
