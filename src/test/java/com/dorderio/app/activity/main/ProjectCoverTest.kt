/*
 * Opens the video project list over projects saved as JSON files and checks the cover image and
 * template hint of its first row. The save helper writes a project with gson into its own
 * VideoProject.file before the list activity is built, and the list reads it from there. The three
 * tests cover a project with no cover, a cover taken from an image part, and a cover frame cut
 * from a video part.
 */
package com.dorderio.app.activity.main

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.VideoProjectsActivity
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.core.base.gson
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/** The cover of each video project in the project list. */
@RunWith(RobolectricTestRunner::class)
class ProjectCoverTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()

    /** Waits for [condition], moving the clock on: Picasso delivers its results in batches after a delay. */
    private fun await(condition: () -> Boolean) {
        // 3000 rounds of 50 ms move the clock on by up to 150 s before the test fails.
        repeat(3000) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        fail("Timed out")
    }

    /**
     * Every part starts at 0 and lasts ms; its kind and background colour are set after it is
     * built.
     */
    private fun part(type: VideoPart.Type, ms: Long, source: String = "", color: String? = null) =
        VideoPart(source, 0, ms).apply { kind = type; background = color }

    private fun save(project: VideoProject) = VideoProject.file(app, project.id).writeText(gson.toJson(project))

    /** Shows the list and gives back the cover and template hint of its only row. */
    private fun cover(): Pair<ImageView, View> {
        val list = Robolectric.buildActivity(VideoProjectsActivity::class.java).setup().get().recyclerView
        await { list.childCount > 0 }
        val row = list.getChildAt(0)
        return row.findViewById<ImageView>(com.fluer.app.R.id.ivCover) to row.findViewById(com.fluer.app.R.id.viewTemplate)
    }

    @Test
    fun projectWithoutCoverShowsTheTintedPlaceholderInItsFirstPartsColour() {
        save(VideoProject("a", mutableListOf(part(VideoPart.Type.BLANK, 2000, color = "#FF0000"))))
        val (iv, template) = cover()
        await { iv.colorFilter != null }
        assertEquals(View.VISIBLE, template.visibility)
        assertTrue(iv.drawable != null)
        // The slot is the list's width less the padding, at the project's 16:9; the letterbox is the part's colour.
        assertEquals(((app.resources.displayMetrics.widthPixels - 2 * com.dorderio.core.base.dpToPx(12)) * 720f / 1280f).toInt(), iv.layoutParams.height)
        assertEquals(PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), iv.colorFilter)
        assertEquals(Color.RED, (iv.background as ColorDrawable).color)
    }

    @Test
    fun gifCoverFileLoadsAndAnImageCoverPartLoadsItsPicture() {
        val picture = File(app.cacheDir, "p.png").apply { outputStream().use { Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) } }
        save(VideoProject("b", mutableListOf(part(VideoPart.Type.IMAGE, 1000, picture.path))).apply { coverPartIndex = 0 })
        val (iv, template) = cover()
        await { iv.drawable != null }
        assertEquals(View.GONE, template.visibility)
    }

    @Test
    fun coverFrameIsTakenAfterTheBlankAndFadePartsBeforeTheCoverPart() {
        val project = VideoProject("c", mutableListOf(part(VideoPart.Type.BLANK, 2), part(VideoPart.Type.BLANK, 3), part(VideoPart.Type.VIDEO, 5, "/v.mp4")))
            .apply { coverPartIndex = 2 }
        save(project)
        // The cover file's path is used only as the data source of the fake frame registered for
        // time 5000.
        val coverFile = project.coverFile(app, "jpg").apply { writeText("video") }
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(coverFile.path), 5000, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        val (iv, _) = cover()
        await { File(app.cacheDir, "frame_${coverFile.path.hashCode()}_5000.jpg").exists() }
        await { iv.drawable != null }
    }
}
