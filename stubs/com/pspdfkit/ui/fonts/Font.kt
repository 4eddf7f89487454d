/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a font family. */
package com.pspdfkit.ui.fonts

import android.graphics.Typeface
import java.io.File

data class Font(val name: String, val defaultTypeface: Typeface?, val fontFiles: List<File> = emptyList())
