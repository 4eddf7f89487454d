/*
 * Thin top-level wrappers over ErrorReporter, Android intents and notifications, coroutine
 * dispatchers, Gson and org.json, so callers need not reach those APIs directly. Nothing here
 * keeps state except the shared date format, and no call depends on another.
 */
package com.dorderio.core.util

import android.app.DownloadManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.os.bundleOf
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONObject

// Logging, intent, coroutine and JSON helpers the network layer calls.

fun log(message: String) = ErrorReporter.log(message)

fun logStackTrace(priority: Int, e: Throwable) = ErrorReporter.logException(priority, e)

fun reportException(e: Throwable) = ErrorReporter.reportException(e)

/**
 * Goes to the log, not to exception reporting: the text only gets a "Reported: " prefix.
 */
fun reportMessage(message: String) = ErrorReporter.log("Reported: $message")

/**
 * The pattern letter Z writes the zone as an RFC 822 offset such as +0100, with no colon.
 */
object DateSerialization {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US)
}

val ioContext: CoroutineContext get() = Dispatchers.IO
val workContext: CoroutineContext get() = Dispatchers.Default
val uiContext: CoroutineContext get() = Dispatchers.Main

/**
 * FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent but replaces its extras;
 * FLAG_IMMUTABLE stops the receiver from filling in the intent.
 */
fun pendingIntentFlags(): Int = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

fun createIntent(context: Context, cls: Class<*>, vararg params: Pair<String, Any?>): Intent =
    Intent(context, cls).putExtras(bundleOf(*params))

fun Intent.singleTop(): Intent = addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

fun Intent.reorderToFront(): Intent = addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

fun NotificationCompat.Builder.addAction(icon: Int, title: Int, intent: PendingIntent?): NotificationCompat.Builder =
    addAction(icon, mContext.getString(title), intent)

/** Starts an export service. */
fun Context.startExport(intent: Intent) {
    startService(intent)
}

fun downloadManager(context: Context): DownloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

fun toJson(value: Any?): String = Gson().toJson(value)

fun jsonObject(): JSONObject = JSONObject()

/** Maps each object of [array] into [list]. */
fun <T> mapObjectsTo(array: JSONArray, list: MutableList<T>, transform: (JSONObject) -> T): MutableList<T> {
    for (i in 0 until array.length()) list += transform(array.getJSONObject(i))
    return list
}

/**
 * A missing key and a JSON null both give null; any other value comes back as its string form, so
 * 5 reads as "5".
 */
fun JSONObject.stringOrNull(key: String): String? = if (isNull(key)) null else optString(key)
