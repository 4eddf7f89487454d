package com.dorderio.core.util

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.ImageView
import android.widget.TextView

/** The enum's name as a URL path segment: lower case, words joined by '-'. */
fun Enum<*>.toUrlPath(): String = name.lowercase().replace('_', '-')

/** An intent for [cls] with [params] as its extras. */
fun Context.newIntent(cls: Class<*>, vararg params: Pair<String, Any?>): Intent = intentFor(cls, *params)

/** Shows [resId] in [view]; 0 clears it. */
fun setImageResource(view: ImageView, resId: Int) = view.setImageResource(resId)

/** Shows the string [resId] in [view]. */
fun setText(view: TextView, resId: Int) = view.setText(resId)

/** The crash reporter: this build has none, so reports and breadcrumbs go to the log. */
object ErrorReporter {
    @JvmStatic
    fun report(throwable: Throwable) = logException(Log.ERROR, throwable)

    @JvmStatic
    fun log(message: String) {
        Log.i("Dorderio", message)
    }

    @JvmStatic
    fun logException(priority: Int, t: Throwable) = com.dorderio.core.util.logException(priority, t)

    @JvmStatic
    fun reportException(e: Throwable) = report(e)

    @JvmStatic
    fun log(priority: Int, t: Throwable) = logException(priority, t)

    @JvmStatic
    fun reportError(e: Exception) = report(e)

    /** An issue worth a look though nothing failed for the user. */
    @JvmStatic
    fun reportIssue(e: Exception) = logException(Log.WARN, e)

    @JvmStatic
    fun logEvent(event: String) = log("Event: $event")

    @JvmStatic
    fun report(message: String) = report(Exception(message))

    fun logError(message: String) {
        Log.e("Dorderio", message)
    }

    @JvmStatic
    fun report(priority: Int, t: Throwable) = logException(priority, t)

    @JvmStatic
    fun debug(message: String) {
        Log.d("Dorderio", message)
    }

    @JvmStatic
    fun info(message: String) = log(message)
}
