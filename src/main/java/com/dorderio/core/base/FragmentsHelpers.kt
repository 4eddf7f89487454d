/*
 * Wrappers that resolve colours, drawables, dimensions and strings, write preferences and post
 * work to the main thread. All three theme colours go through one private resolver that tries the
 * attribute's inline colour, then the colour resource it points to, then a fallback the caller
 * gives, so a theme without the attribute still yields a colour.
 */
package com.dorderio.core.base

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.WindowInsets
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

// Helpers of the create, team and onboarding screens.

/** A pager of screens: an activity or a fragment hosting pages. */
typealias Pager = ActivityFragmentHost

private fun Context.themeColor(attr: Int, fallback: Int): Int {
    val value = TypedValue()
    // An attribute the theme does not define returns the fallback at once.
    if (!theme.resolveAttribute(attr, value, true)) return fallback
    // resolveRefs is true, so a direct colour value arrives here with a colour type and is
    // returned as is.
    if (value.type in TypedValue.TYPE_FIRST_COLOR_INT..TypedValue.TYPE_LAST_COLOR_INT) return value.data
    // A reference to a colour resource file, such as a selector, arrives with a resourceId
    // instead; a zero id means nothing usable resolved.
    return if (value.resourceId != 0) ContextCompat.getColor(this, value.resourceId) else fallback
}

/**
 * The negative literal is the packed ARGB fallback used only when the theme lacks the attribute.
 */
fun accentColor(context: Context): Int = context.themeColor(androidx.appcompat.R.attr.colorAccent, -0xbd7a0c)

fun brandColor(context: Context): Int = context.themeColor(androidx.appcompat.R.attr.colorPrimary, -0xe1a428)

fun secondaryTextColor(context: Context): Int = context.themeColor(android.R.attr.textColorSecondary, -0x75000000)

fun colorFor(context: Context, id: Int): Int = ContextCompat.getColor(context, id)

fun Fragment.color(id: Int): Int = colorFor(requireContext(), id)

fun drawable(context: Context, id: Int): Drawable? = ContextCompat.getDrawable(context, id)

fun Fragment.dimenPx(id: Int): Int = resources.getDimensionPixelSize(id)

fun dpToPxInt(dp: Int): Int = dpToPx(dp)


fun Fragment.formatText(id: Int, vararg args: Any?): String = getString(id, *args)

fun Fragment.textOf(id: Int): String = getString(id)

/**
 * A null value makes putString drop the key, as SharedPreferences.Editor documents.
 */
fun SharedPreferences.put(key: String, value: String?) = edit().putString(key, value).apply()

fun SharedPreferences.putInt(key: String, value: Int) = edit().putInt(key, value).apply()

/**
 * Posts even when already on the main thread, so the block runs after what is queued there.
 */
fun postOnUi(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

/** Runs [block] with each window insets the view is given. */
fun View.setOnApplyWindowInsets(block: View.(WindowInsets) -> Unit) = setOnApplyWindowInsetsListener { v, insets ->
    v.block(insets)
    // The insets are returned as received, so this listener consumes none of them.
    insets
}


/** Reads what [gson] rejects: duplicate keys keep their last value. */
val fallbackGson: com.google.gson.Gson = com.google.gson.GsonBuilder().setLenient().create()
