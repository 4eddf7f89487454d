package com.dorderio.core.base

import android.content.Context
import android.content.res.Resources
import androidx.core.content.ContextCompat
import com.dorderio.app.Dorderio
import com.fluer.app.R

// Helpers of the design editor's save-then-act and download jobs.

/** The app's accent colour. */
fun getAppColor(context: Context): Int = ContextCompat.getColor(context, R.color.colorPrimary)

fun getFormattedString(id: Int, vararg args: Any?): String = Dorderio.instance.getString(id, *args)

/** True on a screen at least 600 dp wide at its narrowest. */
val isTablet: Boolean get() = Resources.getSystem().configuration.smallestScreenWidthDp >= 600

/** The colour of this hex code of [digits] digits ("#" optional); null for another code. */
fun String.toColorOrNull(digits: Int): Int? =
    removePrefix("#").takeIf { it.length == digits && it.all(Char::isLetterOrDigit) }?.let { runCatching { android.graphics.Color.parseColor("#$it") }.getOrNull() }

/** The colour this text names (as Color.parseColor reads it); null when it names none. */
fun String.parseColorOrNull(): Int? = runCatching { android.graphics.Color.parseColor(this) }.getOrNull()
