package com.dorderio.core.base

import android.content.res.Resources
import java.text.DecimalFormatSymbols

/** This many dp in pixels, on the device's screen density. */
val Float.px: Float
    get() = this * Resources.getSystem().displayMetrics.density

val Int.px: Float
    get() = toFloat().px

/** This many dp in whole pixels, rounded. */
val Int.pxInt: Int
    get() = Math.round(px)

/** The decimal symbols of the default locale. */
val decimalFormatSymbols: DecimalFormatSymbols
    get() = DecimalFormatSymbols.getInstance()

/** True on screens at least 600dp wide. */
fun android.app.Activity.isWideScreen(): Boolean = resources.configuration.screenWidthDp >= 600
