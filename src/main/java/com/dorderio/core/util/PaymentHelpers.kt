package com.dorderio.core.util

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.util.Log
import android.view.View
import java.util.concurrent.CancellationException
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.security.MessageDigest

/** Launches [block]; a failure in it is logged instead of crashing the app. */
fun CoroutineScope.launchSafely(block: suspend CoroutineScope.() -> Unit): Job = launch {
    try {
        block()
    } catch (e: CancellationException) {
        throw e
    } catch (t: Throwable) {
        logException(Log.ERROR, t)
    }
}

/** The coroutine scope of [owner]'s screen: its lifecycle scope when it has one, else the main scope. */
fun coroutineScopeFor(owner: Any): CoroutineScope = (owner as? LifecycleOwner)?.lifecycleScope ?: MainScope()

val ioDispatcher get() = Dispatchers.IO

fun logWarning(message: String) {
    Log.w("Dorderio", message)
}

fun report(priority: Int, t: Throwable) = logException(priority, t)

fun report(e: Throwable) = logException(Log.ERROR, e)

fun reportError(e: Throwable) = logException(Log.ERROR, e)

fun logException(e: Throwable) = logException(Log.ERROR, e)

fun debugMessage(t: Throwable): String = t.message ?: t.javaClass.simpleName

/** A stable one-way hash of [id] (the account id Google Play keeps with a purchase). */
fun obfuscate(id: String): String =
    MessageDigest.getInstance("SHA-256").digest(id.toByteArray()).joinToString("") { "%02x".format(it) }.take(64)

/** The first whole number in the text ("50 credits" gives 50). */
fun extractInt(text: String): Int? = Regex("\\d+").find(text.replace(",", "").replace(".", ""))?.value?.toIntOrNull()

fun setViewVisibility(view: View, visibility: Int) {
    view.visibility = visibility
}

fun setVisibility(view: View, visibility: Int) = setViewVisibility(view, visibility)

fun Any?.toLogString(): String = this?.let { "${it.javaClass.simpleName}(${(it as? com.stripe.android.model.SetupIntent)?.id ?: ""})" } ?: "null"

/** A dialog with [messageRes] and the buttons set in [build]; null without an activity. */
fun Activity?.alertCompat(messageRes: Int, build: DialogBuilder.() -> Unit): AlertDialog? =
    this?.let { DialogBuilder(it).apply { builder.setMessage(messageRes) }.apply(build).builder.show() }

fun Activity.createDialog(msg: String, build: DialogBuilder.() -> Unit): AlertDialog =
    DialogBuilder(this).apply { builder.setMessage(msg) }.apply(build).builder.create()

class DialogBuilder(activity: Activity) {
    val builder: AlertDialog.Builder = AlertDialog.Builder(activity)

    fun positiveButton(textRes: Int, onClick: (DialogInterface) -> Unit) {
        builder.setPositiveButton(textRes) { d, _ -> onClick(d) }
    }

    fun negativeButton(textRes: Int, onClick: (DialogInterface) -> Unit) {
        builder.setNegativeButton(textRes) { d, _ -> onClick(d) }
    }

    fun negativeButton(text: String, onClick: (DialogInterface) -> Unit) {
        builder.setNegativeButton(text) { d, _ -> onClick(d) }
    }

    fun neutralButton(textRes: Int, onClick: (DialogInterface) -> Unit) {
        builder.setNeutralButton(textRes) { d, _ -> onClick(d) }
    }
}

/** Tags the dialog's buttons with their UI-test keys. */
fun AlertDialog?.setButtonTestKeys(positive: String, negative: String? = null) {
    this ?: return
    getButton(DialogInterface.BUTTON_POSITIVE)?.tag = positive
    if (negative != null) getButton(DialogInterface.BUTTON_NEGATIVE)?.tag = negative
}

fun AlertDialog?.showWithTestKeys(positiveKey: String, negativeKey: String? = null) {
    this ?: return
    show()
    setButtonTestKeys(positiveKey, negativeKey)
}
