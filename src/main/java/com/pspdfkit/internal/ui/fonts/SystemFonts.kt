/*
 * Offers three platform font families by name. Lookup ignores case, so "Serif" finds the serif
 * font, and the default is the first entry, sans-serif.
 */
package com.pspdfkit.internal.ui.fonts

import android.graphics.Typeface
import com.pspdfkit.ui.fonts.Font
import io.reactivex.rxjava3.core.Single

/** The fonts annotations can use: the platform's generic families. */
class SystemFontManager {
    val fonts: List<Font> = listOf(
        Font("sans-serif", Typeface.SANS_SERIF),
        Font("serif", Typeface.SERIF),
        Font("monospace", Typeface.MONOSPACE),
    )

    val defaultAnnotationFont: Single<Font> = Single.just(fonts.first())

    fun getFontByName(name: String): Font? = fonts.find { it.name.equals(name, ignoreCase = true) }
}
