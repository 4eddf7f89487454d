/*
 * Checks how MediaSourcePicker.importSvg handles a valid and a malformed SVG file. Each test
 * writes the file into the app cache, opens the picker inside a freshly set-up ContainerActivity
 * and calls importSvg. idleUntil then waits for the asynchronous result. A valid file must become
 * exactly one asset Media pointing at the file's path with extension "svg". A broken file must
 * raise the generic error toast and add nothing.
 */
package com.dorderio.app.fragments

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.dorderio.app.Dorderio
import com.dorderio.app.Screen
import com.dorderio.app.fragments.create.MediaSourcePicker
import com.dorderio.app.model.Media
import com.dorderio.core.activity.ContainerActivity
import com.fluer.app.R
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SvgImportTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()

    /**
     * setup() drives the activity through create, start and resume, so the fragment is attached
     * before importSvg is called.
     */
    private fun picker() = Robolectric.buildActivity(ContainerActivity::class.java,
        Intent(app, ContainerActivity::class.java).putExtra("screen", Screen.MEDIA_SOURCE_PICKER)).setup().get().contentFragment() as MediaSourcePicker

    @Test
    fun aValidSvgIsAddedAsAnAsset() {
        val file = File(app.cacheDir, "logo.svg").apply {
            writeText("""<svg xmlns="http://www.w3.org/2000/svg" width="10" height="10"><rect width="10" height="10"/></svg>""")
        }
        val picker = picker()
        picker.importSvg(file)

        idleUntil { picker.selectedMedia.isNotEmpty() }
        val media = picker.selectedMedia.single()
        assertEquals(Media.typeAsset, media.type)
        assertEquals("svg", media.confirmedExtension)
        // The asset keeps the local path as its fileUrl; nothing is uploaded.
        assertEquals(file.path, media.fileUrl)
    }

    @Test
    fun anInvalidSvgIsToastedAndNotAdded() {
        // The rect element is never closed, so the XML cannot be parsed.
        val file = File(app.cacheDir, "broken.svg").apply { writeText("<svg xmlns=\"http://www.w3.org/2000/svg\"><rect") }
        val picker = picker()
        picker.importSvg(file)

        // Failure adds nothing to selectedMedia, so the wait is on the toast instead.
        idleUntil { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.we_could_not_process_your_request_at_this_time), ShadowToast.getTextOfLatestToast())
        assertTrue(picker.selectedMedia.isEmpty())
    }
}
