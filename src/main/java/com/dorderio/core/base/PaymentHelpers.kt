package com.dorderio.core.base

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import com.dorderio.app.Dorderio
import java.text.NumberFormat

/** The app's own preferences (the default file). */
fun prefs(): SharedPreferences = defaultPrefs()

/** The same default preferences: what one payment step writes under [prefs] another reads here. */
fun sharedPrefs(): SharedPreferences = defaultPrefs()

fun SharedPreferences.stringSet(key: String): Set<String> = getStringSet(key, null).orEmpty()

@JvmName("stringSetOf")
fun stringSet(prefs: SharedPreferences, key: String): Set<String> = prefs.stringSet(key)

fun SharedPreferences.setStringSet(key: String, value: Set<String>) = edit().putStringSet(key, value).apply()

fun SharedPreferences.set(key: String, value: Boolean) = edit().putBoolean(key, value).apply()

fun setPref(prefs: SharedPreferences, key: String, value: Boolean) = prefs.set(key, value)

fun getString(id: Int): String = Dorderio.instance.getString(id)

fun getStringFormatted(id: Int, vararg args: Any?): String = Dorderio.instance.getString(id, *args)

/** Runs [task] on the main thread, after what is queued there. */
fun postTask(task: () -> Unit) {
    Handler(Looper.getMainLooper()).post(task)
}

/** The id of the resource [name] of [type] in the app's package, 0 when there is none. */
fun resId(name: String, type: String): Int = Dorderio.instance.let { it.resources.getIdentifier(name, type, it.packageName) }

fun formatNumber(number: Int): String = NumberFormat.getIntegerInstance().format(number)

fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density

