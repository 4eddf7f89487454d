/* Stand-in for the PDF SDK's public API (the SDK can't be had here): a font family. */
package com.pspdfkit.ui.fonts

import android.graphics.Typeface
import java.io.File

/** Open so that the SDK's own fonts can extend it; two fonts are equal when their fields are. */
open class Font(val name: String, val defaultTypeface: Typeface?, val fontFiles: List<File> = emptyList()) {
    override fun equals(other: Any?): Boolean =
        other is Font && other.javaClass == javaClass && name == other.name &&
            defaultTypeface == other.defaultTypeface && fontFiles == other.fontFiles

    override fun hashCode(): Int = (name.hashCode() * 31 + (defaultTypeface?.hashCode() ?: 0)) * 31 + fontFiles.hashCode()

    override fun toString(): String = "Font(name=$name)"
}
