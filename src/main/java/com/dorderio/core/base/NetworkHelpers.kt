/*
 * Reads and writes boolean flags in a given preferences file and fetches string resources, either
 * from a passed context or from the Dorderio instance for callers without one.
 */
package com.dorderio.core.base

import android.content.Context
import android.content.SharedPreferences
import com.dorderio.app.Dorderio

// Prefs and string helpers the network layer calls.

fun Context.prefs(): SharedPreferences = getSharedPreferences("${packageName}_preferences", Context.MODE_PRIVATE)

/**
 * A key never stored reads as false.
 */
fun getFlag(prefs: SharedPreferences, key: String): Boolean = prefs.getBoolean(key, false)

fun setFlag(prefs: SharedPreferences, key: String, value: Boolean) {
    // apply returns before the write reaches disk.
    prefs.edit().putBoolean(key, value).apply()
}

fun SharedPreferences.editor(): SharedPreferences.Editor = edit()

fun Context.resString(id: Int): String = getString(id)

fun Context.resFormat(id: Int, vararg args: Any?): String = getString(id, *args)

fun localizedString(id: Int): String = Dorderio.instance.getString(id)

fun formattedString(id: Int, vararg args: Any?): String = Dorderio.instance.getString(id, *args)
