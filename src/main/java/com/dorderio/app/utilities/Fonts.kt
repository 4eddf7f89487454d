package com.dorderio.app.utilities

/** The font families the editor offers, once loaded from the server. */
object Fonts {
    val loadedFonts: MutableList<String> = mutableListOf()
}
