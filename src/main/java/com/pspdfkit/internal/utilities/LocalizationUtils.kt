package com.pspdfkit.internal.utilities

import android.content.Context
import android.text.format.DateFormat
import android.view.View
import androidx.annotation.StringRes
import java.util.Date

/** Strings and dates in the user's language. */
internal object LocalizationUtils {
    @JvmStatic
    fun getString(context: Context, @StringRes resId: Int): String = context.getString(resId)

    /** The string [resId] formatted with [args]; [view] is the view the text is for. */
    @JvmStatic
    fun getString(context: Context, @StringRes resId: Int, view: View?, vararg args: Any?): String =
        context.getString(resId, *args)

    @JvmStatic
    fun getLocalizedDate(context: Context): String = DateFormat.getDateFormat(context).format(Date())

    @JvmStatic
    fun getLocalizedTime(context: Context): String = DateFormat.getTimeFormat(context).format(Date())

    @JvmStatic
    fun getLocalizedDateTime(context: Context): String = "${getLocalizedDate(context)} ${getLocalizedTime(context)}"
}
