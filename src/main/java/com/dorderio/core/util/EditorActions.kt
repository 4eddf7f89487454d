package com.dorderio.core.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import java.io.File

// Helpers of the design editor's save-then-act, download and preview jobs.

/** Sets [params] as the fragment's arguments (added to those it has). */
fun <T : Fragment> T.withArgs(vararg params: Pair<String, Any?>): T = apply {
    arguments = (arguments ?: Bundle()).apply { putAll(bundleOf(*params)) }
}

/** The fragment's arguments, made when it has none. */
fun Fragment.requireArgs(): Bundle = arguments ?: Bundle().also { arguments = it }

object IntentHelper {
    /** An intent for [cls] with [params] as its extras. */
    fun createIntent(context: Context, cls: Class<*>, vararg params: Pair<String, Any?>): Intent = context.intentFor(cls, *params)
}

/** Makes the notification channel [id] named [name] when it does not exist yet; gives back [id]. */
fun NotificationManager.createNotificationChannel(id: String, name: String): String {
    if (Build.VERSION.SDK_INT >= 26 && getNotificationChannel(id) == null)
        createNotificationChannel(NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT))
    return id
}

/** The file: URI of [file]. */
fun fileUri(file: File): Uri = Uri.fromFile(file)


fun android.view.View.applyBackgroundColor(color: Int) = setBackgroundColor(color)
