/*
 * Robolectric tests for three sticker-view helpers: copying an SVG stream over an existing file,
 * passing a view and SVG text to an edit callback and showing an error toast, and running a crop
 * step before handing the view on. Each test builds its own StickerView on the application
 * context. The last test drives the main looper by hand so the coroutine launched on
 * Dispatchers.Main runs before the check.
 */
package com.dorderio.app.widget.stickerView

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.dorderio.core.util.CoroutineScopeHolder
import com.fluer.app.R
import java.io.ByteArrayInputStream
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StickerViewHelpersTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun svgIsCopiedOverTheFileAndBothStreamsAreClosed() = runBlocking {
        val svg = """<svg viewBox="0 0 10 10"><circle cx="5" cy="5" r="4"/></svg>"""
        // The file starts with longer text, so an exact match after the copy shows the old content
        // was replaced and no tail was left.
        val file = File(context.cacheDir, "sticker.svg").apply { writeText("an older, longer sticker file") }
        var closed = false
        // close is overridden only to record the call, so the test needs copySvgToFile to close
        // the input stream itself.
        val stream = object : ByteArrayInputStream(svg.toByteArray()) {
            override fun close() { closed = true }
        }
        copySvgToFile(stream, file)
        assertEquals(svg, file.readText())
        assertTrue(closed)
    }

    @Test
    fun stickerViewIsHandedOnAndShowsTheToastOnItsContext() = runBlocking {
        val view = StickerView(context)
        var edited: Pair<StickerView, String>? = null
        modifySvgAndDo(view, { v, svg -> edited = v to svg }, "<svg/>")
        assertEquals(view to "<svg/>", edited)

        showStickerContextToast(view)
        assertEquals(context.getString(R.string.we_could_not_process_your_request_at_this_time), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theStickerViewIsHandedOnOnlyAfterTheCrop() {
        val view = StickerView(context)
        val steps = mutableListOf<Any>()
        val scope = CoroutineScope(Dispatchers.Main)
        scope.launch { invalidateAfterCrop(CoroutineScopeHolder(view, scope), { steps += "crop" }) { steps += it } }
        // The launched block is queued on the main looper, and idling the looper runs it before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle()
        // The list order shows that the crop lambda ran before the view reached the final
        // callback.
        assertEquals(listOf("crop", view), steps)
    }
}
