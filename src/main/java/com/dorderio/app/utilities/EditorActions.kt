package com.dorderio.app.utilities

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.main.DesignEditorActivity
import com.dorderio.app.model.Size
import com.dorderio.core.base.recycler.Recycler
import com.dorderio.core.util.ToastUtils
import com.fluer.app.R
import com.squareup.picasso.RequestCreator
import kotlinx.coroutines.CompletableDeferred

// Helpers of the design editor's save-then-act jobs.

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

/** The size in pixels of a row showing something of [size]: the list's column width less [padding] each side, at [size]'s ratio. */
fun Recycler<*>.computeSizePx(size: Size, padding: Int): Size {
    val listWidth = recyclerView.width.takeIf { it > 0 } ?: recyclerView.resources.displayMetrics.widthPixels
    val width = (listWidth / spanCount - 2 * padding).coerceAtLeast(1).toFloat()
    return Size(width, if (size.width > 0f) (width * size.height / size.width).coerceAtLeast(1f) else width)
}

/** Loads the image at the row size for [size] in [recycler] (see [computeSizePx]) and gives that size back. */
fun RequestCreator.fitSize(size: Size, recycler: Recycler<*>, padding: Int): Size =
    recycler.computeSizePx(size, padding).also { resize(it.width.toInt(), it.height.toInt()) }
