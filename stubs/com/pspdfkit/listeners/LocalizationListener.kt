/* Stand-in for the PDF SDK's public API (the SDK can't be had here): localisation hook. */
package com.pspdfkit.listeners

import android.content.Context
import java.util.Locale

interface LocalizationListener {
    fun getLocalizedString(context: Context, stringId: Int, locale: Locale): String
    fun getLocalizedQuantityString(context: Context, stringId: Int, locale: Locale, quantity: Int, vararg formatArgs: Any): String
}

/** Reads the app's own resources. */
open class DefaultLocalizationListener : LocalizationListener {
    override fun getLocalizedString(context: Context, stringId: Int, locale: Locale): String = context.getString(stringId)
    override fun getLocalizedQuantityString(context: Context, stringId: Int, locale: Locale, quantity: Int, vararg formatArgs: Any): String =
        context.resources.getQuantityString(stringId, quantity, *formatArgs)
}
