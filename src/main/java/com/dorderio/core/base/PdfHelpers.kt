/*
 * A screen-size check, a boolean preference write and a fragment colour lookup.
 */
package com.dorderio.core.base

import android.app.Activity
import android.content.SharedPreferences
import android.content.res.Configuration
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/** The screen is at least "large" (tablets). */
val Activity.isLargeScreen: Boolean
    get() = resources.configuration.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE)

fun putBoolean(prefs: SharedPreferences, key: String, value: Boolean) {
    prefs.edit().putBoolean(key, value).apply()
}

/**
 * requireContext throws when the fragment is not attached, so call this only while attached.
 */
fun colorOf(fragment: Fragment, id: Int): Int = ContextCompat.getColor(fragment.requireContext(), id)
