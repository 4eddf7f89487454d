package com.pspdfkit.internal.utilities

import android.content.Context
import android.text.format.DateFormat
import android.view.View
import androidx.annotation.StringRes
import java.util.Date
import java.util.Locale

/** Strings (through the registered localisation listener) and dates in the user's language. */
internal object LocalizationUtils {
    @JvmStatic
    fun getString(context: Context, @StringRes resId: Int): String =
        LocalizationListenerProvider.getLocalizationListener().getLocalizedString(context, resId, locale(context))

    /** The string [resId] formatted with [args]; [view] is the view the text is for. */
    @JvmStatic
    fun getString(context: Context, @StringRes resId: Int, view: View?, vararg args: Any?): String =
        String.format(locale(context), getString(context, resId), *args)

    private fun locale(context: Context): Locale = context.resources.configuration.locales[0]

    @JvmStatic
    fun getLocalizedDate(context: Context): String = DateFormat.getDateFormat(context).format(Date())

    @JvmStatic
    fun getLocalizedTime(context: Context): String = DateFormat.getTimeFormat(context).format(Date())

    @JvmStatic
    fun getLocalizedDateTime(context: Context): String = "${getLocalizedDate(context)} ${getLocalizedTime(context)}"
}
