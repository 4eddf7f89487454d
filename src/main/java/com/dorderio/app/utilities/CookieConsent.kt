package com.dorderio.app.utilities

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.dorderio.core.base.defaultPrefs
import com.fluer.app.R

private const val prefsUsageTracked = "prefsKeyUsageTracked"

/** Whether the user allowed usage tracking (cookies). */
var isUsageTracked: Boolean
    get() = defaultPrefs().getBoolean(prefsUsageTracked, false)
    set(value) {
        defaultPrefs().edit().putBoolean(prefsUsageTracked, value).apply()
    }

/** Asks whether usage may be tracked; unless [force], only until the user has answered once. */
fun Activity.showCookieConsent(force: Boolean) {
    if (!force && defaultPrefs().contains(prefsUsageTracked))
        return
    AlertDialog.Builder(this)
        .setMessage(R.string.cookie_consent)
        .setPositiveButton(R.string.cookie_consent_accept) { _, _ -> isUsageTracked = true }
        .setNegativeButton(R.string.cookie_consent_decline) { _, _ -> isUsageTracked = false }
        .show()
}
