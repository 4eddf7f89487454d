package com.dorderio.core.base

import android.content.Context
import android.content.SharedPreferences
import com.dorderio.app.Dorderio

/** The application's default preferences. */
fun defaultPrefs(): SharedPreferences =
    Dorderio.instance.getSharedPreferences("${Dorderio.instance.packageName}_preferences", Context.MODE_PRIVATE)

/** The string stored under [key], or "" when there is none. */
fun SharedPreferences.getStringOrEmpty(key: String): String = getString(key, null) ?: ""
