/*
 * Robolectric tests for the video editor and its FFmpeg export helpers. Test clips are made by the
 * ffmpeg command-line tool through lazy values and reused from the temp directory when already
 * present. open() writes a VideoProject JSON file and starts VideoEditorActivity through the app's
 * intent helper for that project id. FFmpeg work runs on other threads, so waitFor() spins the
 * main looper until a condition holds. Results are checked through the project model, view state,
 * started intents, and ffprobe or ffmpeg runs on the output files.
 */
package com.dorderio.dynamic

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.appyvet.materialrangebar.RangeBar
import com.arthenica.ffmpegkit.FFprobeKit
import com.arthenica.ffmpegkit.StreamInformation
import com.dorderio.app.Dorderio
import com.dorderio.app.activity.VideoProjectsActivity
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.utilities.videoEditorIntent
import com.dorderio.core.base.gson
import com.dorderio.core.util.VideoProvider
import com.fluer.app.R
import com.google.android.exoplayer2.C
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class VideoEditorActivityTest {
    private val app = ApplicationProvider.getApplicationContext<Dorderio>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done], while FFmpeg works on other threads. */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            // check throws with "Timed out" once 30 seconds have passed, so the test fails instead
            // of hanging.
            check(System.currentTimeMillis() < end) { "Timed out" }
            idle()
            Thread.sleep(20)
        }
    }

    /**
     * Saves the project under id with the given parts, then builds the editor from
     * videoEditorIntent so the project id reaches it as an extra.
     */
    private fun open(vararg parts: VideoPart, id: String = "p1"): VideoEditorActivity {
        VideoProject.file(app, id).writeText(gson.toJson(VideoProject(id, parts.toMutableList())))
        val intent = app.videoEditorIntent("argProjectId" to id)!!
        return Robolectric.buildActivity(VideoEditorActivity::class.java, intent).setup().get()
    }

    /**
     * Idles after the click so handlers posted by it run before the next check.
     */
    private fun VideoEditorActivity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }

    /**
     * Duration in milliseconds read through FFprobeKit. The !! fails the test if no media
     * information is found.
     */
    private fun durationMs(file: File) = FFprobeKit.getMediaInformation(file.path).mediaInformation!!.durationMs()

    private fun latestDialog() = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    @Test
    fun editorOpensFromItsIntentInjectedWithTheProjectsParts() {
        val activity = open(VideoPart(clip.path, 0, 2000), VideoPart(clip.path, 500, 1500))
        // The activity must share the application's scope instance, and each part gives one
        // timeline child.
        assertSame(app.applicationScope, activity.applicationScope)
        assertEquals(2, activity.findViewById<LinearLayout>(R.id.timeline).childCount)
        assertTrue(activity.isSegmentEditing)
        assertSame(activity.exoPlayer, activity.activePlayer())

        // An id with no saved project finishes the editor at once and shows the missing-project
        // toast.
        val missing = Robolectric.buildActivity(VideoEditorActivity::class.java, app.videoEditorIntent("argProjectId" to "none")).setup().get()
        assertTrue(missing.isFinishing)
        assertEquals(app.getString(R.string.video_project_missing), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun trimMovesThePartsEndsAndPreviewsTheSegmentAtNormalSpeedAndItsVolume() {
        // Speed 2 and volume 0.5 let the checks tell the preview's playback settings apart from
        // the part's own.
        val activity = open(VideoPart(clip.path, 0, 2000, speed = 2f, volume = 0.5f))
        activity.click(R.id.bTrim)
        val panel = activity.findViewById<View>(R.id.trimPanel)
        waitFor { panel.visibility == View.VISIBLE }
        val bar = activity.findViewById<RangeBar>(R.id.rangeBar)
        assertFalse(activity.isSegmentEditing)
        // Indices match milliseconds here: pins at 400 and 1500 give the part 400–1500 ms, shown
        // as 0:00.4 and 0:01.5, with the player at the end pin.
        bar.setRangePinsByIndices(400, bar.rightIndex)
        bar.setRangePinsByIndices(400, 1500)
        val part = activity.project.parts()[0]
        assertEquals(400L to 1500L, part.start to part.end)
        assertEquals("0:00.4", activity.findViewById<EditText>(R.id.etStart).text.toString())
        assertEquals("0:01.5", activity.findViewById<EditText>(R.id.etEnd).text.toString())
        assertEquals(1500L, activity.exoPlayer!!.currentPosition)

        // A time typed into the start field moves its pin when the field loses focus
        val start = activity.findViewById<EditText>(R.id.etStart)
        start.setText("0:00.8")
        // Calling the listener with false acts as losing focus, so "0:00.8" becomes index 800 and
        // a part start of 800 ms.
        start.onFocusChangeListener.onFocusChange(start, false)
        assertEquals(800, bar.leftIndex)
        assertEquals(800L, part.start)

        activity.click(R.id.bDone)
        waitFor { activity.isSegmentEditing }
        assertEquals(View.GONE, panel.visibility)
        // After Done, playback speed is expected to be 1 even though the part's speed is 2, while
        // the active player keeps the part's volume of 0.5.
        assertEquals(1f, activity.exoPlayer!!.playbackParameters.speed)
        assertEquals(0.5f, activity.activePlayer()!!.volume)
    }

    @Test
    fun cutRemovesTheChosenRangeAndPlaysAtTheSegmentsSpeed() {
        val activity = open(VideoPart(clip.path, 0, 2000, speed = 2f))
        activity.click(R.id.bCut)
        waitFor { activity.findViewById<View>(R.id.trimPanel).visibility == View.VISIBLE }
        val bar = activity.findViewById<RangeBar>(R.id.rangeBar)
        bar.setRangePinsByIndices(500, bar.rightIndex)
        bar.setRangePinsByIndices(500, 1200)
        activity.click(R.id.bDone)
        waitFor { activity.isSegmentEditing }
        // Cutting 500–1200 out of 0–2000 leaves two parts, 0–500 and 1200–2000, each with its own
        // timeline child, and playback keeps speed 2.
        assertEquals(listOf(0L to 500L, 1200L to 2000L), activity.project.parts().map { it.start to it.end })
        assertEquals(2f, activity.exoPlayer!!.playbackParameters.speed)
        assertEquals(2, activity.findViewById<LinearLayout>(R.id.timeline).childCount)
    }

    @Test
    fun reverseRendersTheClipBackwardsThenToggles() {
        val activity = open(VideoPart(clip.path, 500, 1500))
        activity.click(R.id.bReverse)
        val part = activity.project.parts()[0]
        waitFor { part.reversed }
        val reversed = VideoProvider.reversedFile(app, part)
        // The 500–1500 range yields a reversed file of about 1000 ms, within 150 ms.
        assertEquals(1000.0, durationMs(reversed).toDouble(), 150.0)

        // The clip is kept: reversing again plays forwards without new processing
        val modified = reversed.lastModified()
        activity.click(R.id.bReverse)
        waitFor { !part.reversed }
        // An unchanged modification time shows that the reversed file was not rewritten.
        assertEquals(modified, reversed.lastModified())
    }

    @Test
    fun aReversedClipForAnotherRangeIsIgnored() = runBlocking {
        val part = VideoPart(clip.path, 500, 1500)
        val element = EditorElement()
        var reloads = 0
        // reverseMatchingElement returns a callback. Only a processed video with the part's path,
        // start and end sets reverse on the element; a null result or a mismatched one causes no
        // reload.
        val apply = reverseMatchingElement(part, element) { reloads++ }
        apply(VideoProvider.Companion.ProcessedVideo(clip.path, 0, 1500, clip))
        apply(VideoProvider.Companion.ProcessedVideo("other.mp4", 500, 1500, clip))
        apply(null)
        assertEquals(0, reloads)
        apply(VideoProvider.Companion.ProcessedVideo(clip.path, 500, 1500, clip))
        assertTrue(element.reverse)
    }

    @Test
    fun exportRendersThePartsAtTheirSpeedAndHasNoSoundWhenNoPartHasIt() {
        val activity = open(VideoPart(clip.path, 0, 1000, speed = 2f), VideoPart(clip.path, 1000, 2000))
        activity.click(R.id.bExport)
        // The saved toast marks the end of the export.
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.video_saved) }
        val output = File(VideoProject.file(app, "p1").parentFile, "p1.mp4")
        // 0–1000 ms at speed 2 takes 500 ms, and 1000–2000 ms at speed 1 takes 1000 ms, so the
        // output lasts about 1500 ms.
        assertEquals(1500.0, durationMs(output).toDouble(), 150.0)
        assertTrue(FFprobeKit.getMediaInformation(output.path).mediaInformation!!.streams.any { it.type == "audio" })

        val silentOut = File(app.cacheDir, "silent.mp4")
        val project = VideoProject("p2", mutableListOf(VideoPart(silentClip.path, 0, 500), VideoPart(silentClip.path, 0, 500)))
        // handleJson is called directly with the project JSON and an output path. When no part has
        // sound, the output has no audio stream.
        FfmpegTools.handleJson(JSONObject().put("project", JSONObject(gson.toJson(project))).put("output", silentOut.path))
        assertFalse(FFprobeKit.getMediaInformation(silentOut.path).mediaInformation!!.streams.any { it.type == "audio" })
    }

    @Test
    fun exportGivesAPartWithoutSoundSilenceOfItsLength() {
        val activity = open(VideoPart(clip.path, 0, 2000, speed = 2f, volume = 0.8f), VideoPart(silentClip.path, 0, 2000))
        activity.click(R.id.bExport)
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.video_saved) }
        val output = File(VideoProject.file(app, "p1").parentFile, "p1.mp4").path
        fun run(vararg cmd: String) = ProcessBuilder(*cmd).redirectErrorStream(true).start().inputStream.bufferedReader().readText()
        // Sound lasts 3.0 s: the first part, 2000 ms at speed 2, gives 1 s, and the silent part
        // adds 2 s of silence.
        assertEquals(3.0, run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries", "stream=duration", "-of", "csv=p=0", output).trim().toDouble(), 0.1)
        // The mean volume of the tone's second (from 0.1 s) and of the silence after (from 1.1 s)
        val (tone, silence) = listOf("0.1", "1.1").map { from ->
            run("ffmpeg", "-ss", from, "-t", "0.8", "-i", output, "-map", "0:a", "-af", "volumedetect", "-f", "null", "-").substringAfter("mean_volume: ").substringBefore(" dB").toDouble()
        }
        // Thresholds of -40 dB and -80 dB separate the tone from digital silence.
        assertTrue(tone > -40)
        assertTrue(silence < -80)
    }

    @Test
    fun failedProcessingOffersToCloseTheEditor() {
        val gone = File(app.cacheDir, "gone.mp4")
        // The part points at a file that does not exist, which the editor reports when it opens.
        val activity = open(VideoPart(gone.path, 0, 1000))
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.file_was_moved_removed_or_renamed) }
        activity.click(R.id.bExport)
        waitFor { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true && shadowOf(latestDialog()).message == app.getString(R.string.video_processing_failed) }
        // The negative button is the choice that closes the editor.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun ffmpegFailuresThrowWithTheLogsAndFrameRatesAreRead() {
        // runFfmpeg with a missing input is expected to throw, and the cause carries FFmpeg's log
        // text.
        val e = runCatching { runFfmpeg(defaultArgs() + listOf("-i", "/no/such.mp4", "out.mp4"), File("out.mp4")) }.exceptionOrNull()!!
        assertTrue(e.message!!.startsWith("FFmpeg failed with code"))
        assertTrue(e.cause!!.message!!.contains("No such file"))

        // frameRate returns 29.97 for 30000/1001, the average of 25 when the real rate has a zero
        // denominator, and 60 for a real rate of 1000/1.
        fun rate(real: String, avg: String) = StreamInformation(JSONObject().put("r_frame_rate", real).put("avg_frame_rate", avg)).frameRate()
        assertEquals(29.97, rate("30000/1001", "25/1")!!, 0.01)
        assertEquals(25.0, rate("30/0", "25/1")!!, 0.0)
        assertEquals(60.0, rate("1000/1", "25/1")!!, 0.0)
    }

    @Test
    fun aStillFrameIsSharedAsJpegOrPngUnlessTheWaitWasCancelled() {
        // FileProvider keeps each authority's folders for the process; an earlier test's app had other ones
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val activity = open(VideoPart(clip.path, 0, 2000))
        activity.click(R.id.bShareFrame)
        // peek does not consume the intent, so the next line still receives it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("image/jpeg", share.type)
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, share.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The still is written to the cache as still.jpg and shared through the FileProvider URI
        // under the pdf_images path.
        assertEquals("content://com.fluer.app.pdf.fileprovider/pdf_images/still.jpg", uri.toString())
        assertTrue(File(app.cacheDir, "still.jpg").length() > 0)

        // A long click shares the still as PNG.
        activity.findViewById<View>(R.id.bShareFrame).performLongClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals("image/png", shadowOf(activity).nextStartedActivity.type)

        activity.click(R.id.bShareFrame)
        // Cancelling the wait dialog and waiting three seconds must start no share.
        latestDialog().cancel()
        Thread.sleep(3000)
        idle()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun voiceOverRecordsWhileTheVideoPlaysSilent() {
        val activity = open(VideoPart(clip.path, 0, 2000))
        val toggle = activity.findViewById<CheckBox>(R.id.cbVoiceOver)
        // Without RECORD_AUDIO the toggle springs back to unchecked and recording does not start.
        toggle.isChecked = true
        assertFalse(toggle.isChecked)
        assertFalse(activity.isRecording())

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Counts the player's audio renderers. Recording is expected to leave none, and stopping
        // restores one and sets the voice-over path.
        val audioRenderers = { (0 until activity.exoPlayer!!.rendererCount).count { activity.exoPlayer!!.getRendererType(it) == C.TRACK_TYPE_AUDIO } }
        assertTrue(activity.exoPlayer!!.getRenderer((0 until activity.exoPlayer!!.rendererCount)
            .first { activity.exoPlayer!!.getRendererType(it) == C.TRACK_TYPE_AUDIO }) is WeakListenerAudioRenderer)
        toggle.isChecked = true
        assertTrue(activity.isRecording())
        assertEquals(0, audioRenderers())
        toggle.isChecked = false
        assertFalse(activity.isRecording())
        assertNotNull(activity.project.voiceOver)
        assertEquals(1, audioRenderers())
    }

    @Test
    fun leavingWithChangesAsksToSaveOrDiscard() {
        val unchanged = open(VideoPart(clip.path, 0, 2000))
        // With no changes, back closes the editor at once without a dialog.
        unchanged.onBackPressedDispatcher.onBackPressed()
        assertTrue(unchanged.isFinishing)

        // Each pair is a dialog button and whether the reversal should reach the saved JSON: the
        // positive button saves, the negative one discards.
        for ((button, saved) in listOf(DialogInterface.BUTTON_POSITIVE to true, DialogInterface.BUTTON_NEGATIVE to false)) {
            val activity = open(VideoPart(clip.path, 0, 2000), VideoPart(clip.path, 0, 1000))
            // Reversing the first part creates an unsaved change that the back press must ask
            // about.
            activity.click(R.id.bReverse)
            waitFor { activity.project.parts()[0].reversed }
            activity.onBackPressedDispatcher.onBackPressed()
            assertEquals(app.getString(R.string.video_save_changes), shadowOf(latestDialog()).message)
            latestDialog().getButton(button).performClick()
            idle()
            assertTrue(activity.isFinishing)
            assertEquals(saved, VideoProject.file(app, "p1").readText().contains("\"reversed\":true"))
        }
    }

    @Test
    fun exportMixesTheRecordedVoiceOverIntoTheSound() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = open(VideoPart(silentClip.path, 0, 2000))
        val toggle = activity.findViewById<CheckBox>(R.id.cbVoiceOver)
        toggle.isChecked = true
        toggle.isChecked = false
        // The recorder here writes no file: a real recording stands in for the microphone's
        voice.copyTo(File(activity.project.voiceOver!!), overwrite = true)
        // Exporting a silent clip with a voice-over still produces an audio stream, taken from the
        // voice file.
        activity.click(R.id.bExport)
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.video_saved) }
        val output = File(VideoProject.file(app, "p1").parentFile, "p1.mp4")
        assertTrue(FFprobeKit.getMediaInformation(output.path).mediaInformation!!.streams.any { it.type == "audio" })

        // Over parts with sound the voice is mixed in
        fun audioOf(project: VideoProject): String {
            val out = File(app.cacheDir, "mix.mp4")
            FfmpegTools.handleJson(JSONObject().put("project", JSONObject(gson.toJson(project))).put("output", out.path))
            // An md5 of the decoded audio stream lets two exports be compared exactly.
            return ProcessBuilder("ffmpeg", "-v", "error", "-i", out.path, "-map", "0:a", "-f", "md5", "-").start().inputStream.bufferedReader().readText()
        }
        val project = VideoProject("p3", mutableListOf(VideoPart(clip.path, 0, 1000)))
        val plain = audioOf(project)
        project.voiceOver = voice.path
        assertNotEquals(plain, audioOf(project))
    }

    @Test
    fun theStillOfAReversedPartIsTheFrameOnScreen() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val activity = open(VideoPart(clip.path, 500, 1500))
        activity.click(R.id.bReverse)
        waitFor { activity.project.parts()[0].reversed }
        activity.findViewById<View>(R.id.bShareFrame).performLongClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        // The reversed 0.5–1.5 s starts with the source's frame at 1.4 s (ten frames a second)
        val shown = ImageIO.read(File(app.cacheDir, "frame.png"))
        // For each tenth of a second from 0.5 to 1.5 s, extracts the source frame and sums the
        // absolute blue-channel differences against the shared frame. The tenth with the smallest
        // sum is the closest match.
        val closest = (5..15).minBy { tenth ->
            val frame = File(app.cacheDir, "source.png")
            ProcessBuilder("ffmpeg", "-y", "-v", "error", "-ss", "${tenth / 10.0}", "-i", clip.path, "-frames:v", "1", frame.path).start().waitFor()
            val source = ImageIO.read(frame)
            (0 until shown.width).sumOf { x -> (0 until shown.height).sumOf { y -> Math.abs((shown.getRGB(x, y) and 0xFF) - (source.getRGB(x, y) and 0xFF)) } }
        }
        assertEquals(14, closest)
    }

    @Test
    fun aRowOfTheVideoProjectsListOpensItsProjectInTheEditor() {
        VideoProject.file(app, "listed").writeText(gson.toJson(VideoProject("listed", mutableListOf(VideoPart(clip.path, 0, 1000), VideoPart(clip.path, 1000, 2000)))))
        val list = Robolectric.buildActivity(VideoProjectsActivity::class.java, Intent(app, VideoProjectsActivity::class.java)).setup()
        val rows = list.get().recyclerView
        waitFor { rows.childCount > 0 }
        rows.getChildAt(0).performClick()
        // The editor is built from the intent that the row click started, so it opens the listed
        // project.
        val editor = Robolectric.buildActivity(VideoEditorActivity::class.java, shadowOf(list.get()).nextStartedActivity).setup()
        assertEquals("listed", editor.get().project.id)
        assertEquals(2, editor.get().findViewById<LinearLayout>(R.id.timeline).childCount)
        editor.destroy()
        list.destroy()
    }

    companion object {
        /**
         * Makes a 2-second MPEG-4 file from the given ffmpeg inputs, but only when it is not
         * already in the temp directory, so later runs reuse it.
         */
        private fun make(name: String, vararg input: String) = File(System.getProperty("java.io.tmpdir"), name).also {
            if (!it.exists()) ProcessBuilder(listOf("ffmpeg", "-y", "-v", "error") + input + listOf("-c:v", "mpeg4", "-t", "2", it.path))
                .inheritIO().start().waitFor()
        }

        /**
         * clip has a 160 by 120 test pattern at ten frames a second with a sine tone for sound.
         * silentClip has the same video and no audio, and voice is an 880 Hz tone.
         */
        val clip by lazy { make("dorderio-clip.mp4", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-f", "lavfi", "-i", "sine") }
        val silentClip by lazy { make("dorderio-silent.mp4", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10") }
        val voice by lazy { make("dorderio-voice.m4a", "-f", "lavfi", "-i", "sine=frequency=880") }
    }
}
