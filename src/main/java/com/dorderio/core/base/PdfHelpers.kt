package com.dorderio.core.base

import android.app.Activity
import android.content.SharedPreferences
import android.content.res.Configuration
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.gson.Gson

/** The screen is at least "large" (tablets). */
val Activity.isLargeScreen: Boolean
    get() = resources.configuration.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE)

fun putBoolean(prefs: SharedPreferences, key: String, value: Boolean) {
    prefs.edit().putBoolean(key, value).apply()
}

/** Stores [value] under [key]: a String, Boolean, Int, Long or Float; null removes it. */
operator fun SharedPreferences.set(key: String, value: Any?) {
    val editor = edit()
    when (value) {
        null -> editor.remove(key)
        is String -> editor.putString(key, value)
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        else -> throw IllegalArgumentException("Cannot store ${value.javaClass.name} under $key")
    }
    editor.apply()
}

fun colorOf(fragment: Fragment, id: Int): Int = ContextCompat.getColor(fragment.requireContext(), id)

fun colorOf(activity: Activity, id: Int): Int = ContextCompat.getColor(activity, id)

/** The app's JSON reader and writer. */
val gson: Gson = Gson()
