package com.dorderio.core.base

import android.app.Activity
import android.content.res.Resources
import android.graphics.Color
import android.util.TypedValue
import androidx.fragment.app.Fragment
import kotlin.math.roundToInt

/** [dp] density-independent pixels in pixels. */
fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).roundToInt()

/** The width of the activity's display in pixels (the system display without an activity). */
fun displayWidth(activity: Activity?): Int = (activity?.resources ?: Resources.getSystem()).displayMetrics.widthPixels

fun screenWidth(activity: Activity?): Int = displayWidth(activity)

/** The theme's window background colour, white when the theme gives none. */
fun Fragment.backgroundColor(): Int {
    val value = TypedValue()
    val found = requireContext().theme.resolveAttribute(android.R.attr.colorBackground, value, true)
    return if (found && value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) value.data else Color.WHITE
}
