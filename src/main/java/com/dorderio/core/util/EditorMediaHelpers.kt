package com.dorderio.core.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import java.io.File
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import org.json.JSONObject

// Helpers of the editor's photos, videos, element actions, layers and colours.

/** Runs [block] on the main thread with the held target, if it is still there. */
suspend fun <T> CoroutineScopeHolder<T>.runOnUi(block: T.() -> Unit) = withContext(Dispatchers.Main) { reference.get()?.block() }

suspend fun <T> CoroutineScopeHolder<T>.withReference(block: T.() -> Unit) = runOnUi(block)

suspend fun <T> CoroutineScopeHolder<T>.withActivity(block: T.() -> Unit) = runOnUi(block)

suspend fun <T> CoroutineScopeHolder<T>.runOnActivity(block: T.() -> Unit) = runOnUi(block)

suspend fun <T> CoroutineScopeHolder<T>.use(block: (T) -> Unit) = runOnUi(block)

suspend fun <T> runOnMain(holder: CoroutineScopeHolder<T>, block: (T) -> Unit) = holder.runOnUi(block)

/** Launches [block] in [ctx] with this target weakly held. */
fun <T> T.launchWithActivity(ctx: CoroutineScope, block: suspend CoroutineScopeHolder<T>.() -> Unit): Job =
    ctx.launch { CoroutineScopeHolder(this@launchWithActivity, ctx).block() }

@Suppress("UnusedReceiverParameter")
fun <T> T.launchOnMain(scope: CoroutineScope, block: suspend () -> Unit): Job = scope.launch(Dispatchers.Main) { block() }

suspend fun <T> withDispatcher(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T = withContext(context, block)

fun computationDispatcher(): CoroutineDispatcher = Dispatchers.Default

/** Held while the editor's web view is drawn or changed. */
val webMutex = Mutex()

/** Whether the editor page is busy with a change, as it last said. */
object WebState {
    @Volatile
    var isBusy = false
}

fun webState() = WebState

fun String.isWebUrl(): Boolean = startsWith("http://") || startsWith("https://")

/** The string at [name]; null when it is missing or JSON null. */
fun JSONObject.optNullableString(name: String): String? = if (isNull(name)) null else optString(name)

/** The file as a URL the editor page can load. */
fun File.toWebUrl(): Uri = Uri.fromFile(this)

/** A dialog with [messageRes] and the buttons [build] sets; shown by [showDialog]. */
fun Activity.alertDialog(messageRes: Int, build: (DialogBuilder) -> Unit): AlertDialog =
    DialogBuilder(this).apply { builder.setMessage(messageRes) }.also(build).builder.create()

fun AlertDialog.showDialog() = show()

fun DialogBuilder.cancelButton(onClick: (DialogInterface) -> Unit) {
    builder.setNegativeButton(android.R.string.cancel) { d, _ -> onClick(d) }
}

fun Context.launchService(intent: Intent) {
    startService(intent)
}

fun Context.toast(textRes: Int) = Toast.makeText(this, textRes, Toast.LENGTH_SHORT).show()
