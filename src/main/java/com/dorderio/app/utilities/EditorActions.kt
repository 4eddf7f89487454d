package com.dorderio.app.utilities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.core.util.ToastUtils
import com.fluer.app.R
import kotlinx.coroutines.CompletableDeferred

// Helpers of the design editor's save-then-act jobs (issue 9).

/** Other apps of the maker. */
enum class App(val packageName: String) {
    YOUTUBE("com.google.android.youtube"),
    DORDERIO("com.dorderio.app"),
    DORDERIO_PRO("com.dorderio.pro"),
    WATTPAD("wp.wattpad"),
    FLUER("com.fluer.app");

    fun isInstalled(context: Context) = runCatching { context.packageManager.getPackageInfo(packageName, 0) }.isSuccess
}

/** Designs are shared to Wattpad when its app is on the device. */
fun sharesToWattpad(): Boolean = App.WATTPAD.isInstalled(Dorderio.instance)

/** Opens [url] in the app [app]. */
fun Activity.openUrlInApp(app: App, url: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(app.packageName))
}

/** Tells the user that the request could not be done. */
fun Activity.showErrorMessage() = ToastUtils.show(this, R.string.we_could_not_process_your_request_at_this_time)

/**
 * True once the editor's design has no unsaved changes: with changes, asks the page to save and waits
 * for its answer (false when the save failed).
 */
suspend fun DesignEditorActivity.ensureSaved(): Boolean {
    if (!hasUnsavedChanges) return true
    val result = CompletableDeferred<Boolean>().also { saveResult = it }
    saveNow("before action")
    return result.await()
}

/** Registers [subscriber] for the app's bus events. */
fun subscribe(subscriber: Any) = registerEvents(subscriber)

fun unsubscribe(subscriber: Any) = unregisterEvents(subscriber)
