package com.dorderio.core.base

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.core.content.ContextCompat
import com.dorderio.app.Dorderio
import com.google.gson.Gson

// Helpers of the design editor.

fun colorOf(context: Context, id: Int): Int = ContextCompat.getColor(context, id)

/** Runs [block] on the main thread after [delayMillis]. */
fun runDelayed(delayMillis: Long, block: () -> Unit) {
    Handler(Looper.getMainLooper()).postDelayed(block, delayMillis)
}

/** Runs [block] on the main thread, after what is already queued there. */
fun runOnMainThread(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post(block)
}

fun getStringRes(id: Int): String = Dorderio.instance.getString(id)

fun formatStringRes(id: Int, vararg args: Any?): String = Dorderio.instance.getString(id, *args)

fun SharedPreferences.getLong(key: String): Long = getLong(key, 0L)

/** Stores [value] under [key] by its type; null removes the key. */
fun SharedPreferences.set(key: String, value: Any?) {
    val editor = edit()
    when (value) {
        null -> editor.remove(key)
        is Boolean -> editor.putBoolean(key, value)
        is Int -> editor.putInt(key, value)
        is Long -> editor.putLong(key, value)
        is Float -> editor.putFloat(key, value)
        else -> editor.putString(key, value.toString())
    }
    editor.apply()
}

fun SharedPreferences.remove(key: String) = edit().remove(key).apply()

val gsonInstance: Gson get() = gson

val defaultGson: Gson = Gson()
