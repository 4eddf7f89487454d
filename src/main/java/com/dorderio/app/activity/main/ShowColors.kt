/*
 * Snapshots the current web view into an offscreen bitmap, pulls extra colours from it with a
 * Palette and posts them on the bus alongside the given colours. Drawing waits until webState()
 * stops reporting busy and holds webMutex while drawing. Palette work runs on the computation
 * dispatcher. The bitmap is recycled in finally, so it is freed whether extraction succeeds,
 * throws or is cancelled.
 */
package com.dorderio.app.activity.main

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import androidx.palette.graphics.Palette
import com.dorderio.app.model.BusEvent
import com.dorderio.core.base.colorOf
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.computationDispatcher
import com.dorderio.core.util.webMutex
import com.dorderio.core.util.webState
import com.dorderio.core.util.withDispatcher
import com.fluer.app.R
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.withLock

suspend fun DesignEditorActivity.showColors(colors: List<Int>) {
    // With no current web view nothing is drawn and no event is posted.
    val webView = currentWebView() ?: return
    var bitmap1: Bitmap? = null
    var nonSolidRectColors: List<Int>? = null

    try {
        // A failed allocation, such as a zero-sized view, is reported and leaves canvas and
        // bitmap1 null, while cancellation is rethrown so the coroutine still stops.
        val canvas = try {
            Bitmap.createBitmap(webView.width, webView.height, Bitmap.Config.ARGB_8888).also { bitmap1 = it }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            ErrorReporter.report(6, e)
            null
        }?.let { Canvas(it) }

        webView.layout(webView.left, webView.top, webView.right, webView.bottom)

        if (canvas != null) {
            // Wait until the web view is no longer busy before drawing it
            while (webState().isBusy)
                delay(10)

            webMutex.withLock {
                webView.draw(canvas)
            }
        }

        val backgroundColor = webView.colorOf(R.color.editor_background)

        // Runs only when a bitmap exists; otherwise nonSolidRectColors stays null and the event
        // carries no extra items.
        bitmap1?.let { bitmap ->
            nonSolidRectColors =
                withDispatcher(computationDispatcher()) {
                    val colorsFromPalette = mutableListOf<Int>()

                    // A negative area turns off downscaling, so the whole bitmap is analysed. The
                    // requested count never drops below 25: 10 given colours ask for 40, while 30
                    // or more ask for 25.
                    Palette.from(bitmap).resizeBitmapArea(-1)
                        .maximumColorCount(max(25, 50 - colors.size))
                        .addFilter { rgb, _ ->
                            rgb != backgroundColor && rgb != Color.WHITE && rgb != Color.BLACK && rgb !in colors
                        }
                        .generate()
                        .also { palette ->
                            palette.vibrantSwatch?.let { colorsFromPalette += it.rgb }
                            palette.lightVibrantSwatch?.let { colorsFromPalette += it.rgb }
                            palette.darkVibrantSwatch?.let { colorsFromPalette += it.rgb }
                            palette.mutedSwatch?.let { colorsFromPalette += it.rgb }
                            palette.lightMutedSwatch?.let { colorsFromPalette += it.rgb }
                            palette.darkMutedSwatch?.let { colorsFromPalette += it.rgb }

                            // Lazily filtered, so colours added here are skipped for the remaining swatches
                            palette.swatches.asSequence()
                                .sortedWith(SwatchPopulationComparator())
                                .filterNot { swatch -> colorsFromPalette.contains(swatch.rgb) }
                                .forEach {
                                    colorsFromPalette += it.rgb
                                }
                        }

                    // The result lists any named swatches that exist first, in the fixed order
                    // above, then the other swatch colours in comparator order.
                    colorsFromPalette
                }
        }
    } finally {
        bitmap1?.recycle()
    }

    // extraItems is null here when the bitmap could not be created.
    BusEvent("cmdShowColors", items = colors, extraItems = nonSolidRectColors).post()
}
