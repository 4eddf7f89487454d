package com.dorderio.app.fragments

import android.content.SharedPreferences

/** The conversion choices remembered per uploaded file. */
object ConversionPrefs {
    /** Forgets the choice kept under [prefix] + [path]. */
    fun clear(prefix: String, path: String, prefs: SharedPreferences) {
        prefs.edit().remove(prefix + path).apply()
    }
}
