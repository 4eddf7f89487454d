/*
 * Loads the video project named by the intent extra from its JSON file, keeps one EditorElement
 * per part in a list aligned index for index with the project's parts, and plays the part at
 * currentIndex in an ExoPlayer. Choosing a part goes through setSegmentTime, which loads that part
 * cut to its range. Trim and cut instead load the whole source and map range-bar pins to source
 * milliseconds; applyRange then splits or keeps the part. Reversing and exporting run in
 * applicationScope and keep only a WeakReference to the activity, and hideProgress tells whether
 * the user is still waiting for the result. The companion's static handlers find the activity
 * again from a dialog's or view's context.
 */
package com.dorderio.dynamic

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import com.appyvet.materialrangebar.RangeBar
import com.arthenica.ffmpegkit.FFprobeKit
import com.dorderio.app.AppConfig
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.model.BusEvent
import com.dorderio.app.model.EditorElement
import com.dorderio.app.model.ElementAction
import com.dorderio.app.model.ElementActionType
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.app.model.formatTime
import com.dorderio.app.utilities.SampleListener
import com.dorderio.core.base.gson
import com.dorderio.core.util.DialogBuilder
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.VideoProvider
import com.dorderio.core.util.alertCompat
import com.dorderio.core.util.ioContext
import com.dorderio.core.util.mainContext
import com.dorderio.core.util.parseDouble
import com.fluer.app.R
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Renderer
import com.google.android.exoplayer2.audio.AudioRendererEventListener
import com.google.android.exoplayer2.audio.AudioSink
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector
import com.google.android.exoplayer2.source.ClippingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSource
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The video editor: plays the parts of the project named by the "argProjectId" extra and lets the user trim, cut and
 * reverse them, record a voice-over, share a still frame and export the video.
 */
class VideoEditorActivity : Hilt_VideoEditorActivity(emptyArray()), SampleListener {
    /** Runs processing that may outlast the screen. */
    lateinit var applicationScope: CoroutineScope

    /**
     * Set only in onCreate, so every other method relies on onCreate having passed the
     * missing-project check; applyRange changes its parts list in place, and saveProject writes it
     * out.
     */
    lateinit var project: VideoProject
    /** The editor's element of each part. */
    private val elements = mutableListOf<EditorElement>()
    /**
     * Indexes both project.parts() and elements; only setSegmentTime sets it, and after a cut it
     * points at the first of the new pieces.
     */
    var currentIndex = 0
        private set
    /**
     * Replaced by recreatePlayer and released in onDestroy, so it is null after destroy and every
     * call uses the safe-call operator.
     */
    var exoPlayer: ExoPlayer? = null
    /**
     * Lazy because findViewById needs the layout that onCreate sets first.
     */
    val playerView: StyledPlayerView by lazy { findViewById(R.id.playerView) }
    /** The segment the next player loads, after the current one failed. */
    var pendingSegment: VideoPart? = null
    /** Whether the player holds the current segment cut to its range (else its whole source). */
    var isSegmentEditing = false
    /**
     * Non-null only while the trim panel is open; applyTypedTime and applyRange do nothing while
     * it is null.
     */
    private var rangeAction: ElementAction? = null
    /**
     * Cleared by the user's cancel as well as by hideProgress, so a null value means nobody is
     * waiting for the result.
     */
    private var progressDialog: Dialog? = null
    /**
     * Non-null exactly while a voice-over records; isRecording reads it, and recreatePlayer
     * chooses its renderers by it.
     */
    private var recorder: MediaRecorder? = null
    /**
     * Set by a range edit, a reverse and a finished voice-over; the back button asks to save only
     * while it is set.
     */
    private var changed = false
    private val timeline by lazy { Timeline(findViewById(R.id.tvPosition)) }
    private val rangeBar by lazy { findViewById<RangeBar>(R.id.rangeBar) }
    private val startText by lazy { findViewById<EditText>(R.id.etStart) }
    private val endText by lazy { findViewById<EditText>(R.id.etEnd) }

    /** The playback position shown under the player. */
    class Timeline(private val label: TextView) {
        /**
         * The position arrives in microseconds and is divided down to milliseconds, so 2,500,000
         * µs is shown as 2500 ms.
         */
        fun update(positionUs: Long) {
            label.text = formatTime(positionUs / 1000, 0)
        }

        fun reset() = update(0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra, a missing file or an unparsed file each leave loaded null.
        val loaded = intent.getStringExtra("argProjectId")?.let { VideoProject.file(this, it) }?.takeIf(File::exists)
            ?.let { gson.fromJson<VideoProject>(it.readText(), VideoProjectTypeToken().type) }
        if (loaded == null) {
            Toast.makeText(this, R.string.video_project_missing, Toast.LENGTH_LONG).show()
            finish()
            // Returning before setContentView keeps the lateinit project from being read unset.
            return
        }
        project = loaded
        setContentView(R.layout.activity_video_editor)
        // Fills elements in part order, copying each part's reversed flag, so element i belongs to
        // part i.
        project.parts().mapTo(elements) { EditorElement(it.source).apply { reverse = it.reversed } }
        FfmpegTools.init()
        // The player must exist before setSegmentTime, which hands it the first part.
        recreatePlayer(this)
        reloadTimeline()
        // For an empty project the start is 0, and setSegmentTime returns at once because there is
        // no part 0.
        setSegmentTime(0, project.parts().firstOrNull()?.start ?: 0)

        findViewById<View>(R.id.bTrim).setOnClickListener { openRange(ElementActionType.Trim) }
        findViewById<View>(R.id.bCut).setOnClickListener { openRange(ElementActionType.Cut) }
        findViewById<View>(R.id.bDone).setOnClickListener { applyRange() }
        findViewById<View>(R.id.bReverse).setOnClickListener { reverseSegment() }
        findViewById<View>(R.id.bShareFrame).setOnClickListener { shareFrame(jpg = true) }
        // Returning true consumes the long press, so the short click does not also share a JPEG.
        findViewById<View>(R.id.bShareFrame).setOnLongClickListener { shareFrame(jpg = false); true }
        findViewById<View>(R.id.bExport).setOnClickListener { export() }
        findViewById<CompoundButton>(R.id.cbVoiceOver).setOnCheckedChangeListener { _, on -> VideoEditorToggleFunction().invoke(this, on) }
        startText.onFocusChangeListener = PrimaryFocusListener()
        endText.onFocusChangeListener = SecondaryFocusListener()
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Without unsaved changes back closes the editor at once; otherwise the
                // save-or-discard dialog decides.
                if (changed) alertCompat(R.string.video_save_changes, dialogInit(VideoEditorResultFunction())) else finish()
            }
        })
        // Runs on the IO context so that checking every part's source file does not block the UI
        // at start.
        lifecycleScope.launch(ioContext) { project.parts().forEach { checkFileMoved(File(it.source), playerView) } }
    }

    override fun onDestroy() {
        // The recorder and player are released and nulled before super, so later isRecording calls
        // read false.
        recorder?.release()
        recorder = null
        exoPlayer?.release()
        exoPlayer = null
        super.onDestroy()
    }

    override fun onSample(presentationTimeUs: Long, audio: Boolean) {
        // The sample callback may arrive off the main thread, so the label update is posted to the
        // UI thread.
        runOnUiThread { timeline.update(presentationTimeUs) }
    }

    fun timelineOf() = timeline

    /**
     * recreatePlayer keeps this the same object as exoPlayer.
     */
    fun activePlayer(): Player? = playerView.player

    fun stopPlayback() {
        exoPlayer?.stop()
    }

    /**
     * Null when the index is past the end, as in an empty project.
     */
    private fun currentPart() = project.parts().getOrNull(currentIndex)

    /** The part's file (its reversed clip when reversed), cut to the part's range when [shouldCrop]. */
    fun createMediaSource(part: VideoPart, shouldCrop: Boolean): MediaSource {
        // The reversed clip is used only when the part is reversed and its rendered file exists;
        // otherwise the source plays.
        val reversed = VideoProvider.reversedFile(this, part).takeIf { part.reversed && it.exists() }
        val source = ProgressiveMediaSource.Factory(DefaultDataSource.Factory(this))
            .createMediaSource(MediaItem.fromUri(Uri.fromFile(reversed ?: File(part.source))))
        // ClippingMediaSource takes microseconds: a part of 2000 to 5000 ms clips 2,000,000 to
        // 5,000,000 µs. A reversed clip is never clipped.
        return if (shouldCrop && reversed == null) ClippingMediaSource(source, part.start * 1000, part.end * 1000) else source
    }

    /** Shows the frame at [time] (ms in the source) while a pin of the range bar moves. */
    fun updateTrimPreview(time: Long) {
        // Pausing first makes the seek show a still frame; openRange loaded the uncut source, so
        // pin milliseconds are source positions.
        exoPlayer?.playWhenReady = false
        exoPlayer?.seekTo(time)
    }

    /** The part playing at [time] (ms of the finished video) and the time in its source. */
    fun findSegmentAt(time: Long): Pair<Int, Long> {
        // Subtracts each part's played length, its range divided by its speed, until the rest
        // falls inside a part.
        var rest = time
        val parts = project.parts()
        parts.forEachIndexed { i, part ->
            val length = ((part.end - part.start) / part.speed).toLong()
            // Example: parts 0–4000 at speed 1 and 1000–7000 at speed 2 have lengths 4000 and
            // 3000; time 5000 leaves 1000 for part 1, giving (1, 1000 + 2000 = 3000). Time past
            // the end is clamped to the end of the last part.
            if (rest < length || i == parts.lastIndex) return i to part.start + (rest.coerceAtMost(length) * part.speed).toLong()
            rest -= length
        }
        // Reached only for an empty project.
        return 0 to 0L
    }

    /** Selects part [index] and plays it from [time] (ms in its source). */
    fun setSegmentTime(index: Int, time: Long) {
        // An index out of range changes nothing.
        val part = project.parts().getOrNull(index) ?: return
        currentIndex = index
        // Redrawn after currentIndex changes so that the new part is highlighted.
        reloadTimeline()
        isSegmentEditing = true
        exoPlayer?.setMediaSource(createMediaSource(part, shouldCrop = true))
        exoPlayer?.prepare()
        // The player holds the cut clip, so the seek is relative to part.start: start 2000 and
        // time 3500 seek to 1500, and times before the start go to 0.
        exoPlayer?.seekTo((time - part.start).coerceAtLeast(0))
    }

    private fun reloadTimeline() {
        val cells = findViewById<LinearLayout>(R.id.timeline)
        // Every cell is rebuilt on each call.
        cells.removeAllViews()
        project.parts().forEachIndexed { i, part ->
            cells.addView(TextView(this).apply {
                // Example: a third part from 1000 to 4000 ms shows "3", its 3000 ms length, and
                // the mark when reversed.
                text = "${i + 1}  ${formatTime(part.end - part.start, 0)}${if (part.reversed) " ⟲" else ""}"
                setPadding(24, 8, 24, 8)
                isSelected = i == currentIndex
                setBackgroundColor(if (isSelected) 0xFFB2DFDB.toInt() else 0)
                setOnClickListener { setSegmentTime(i, part.start) }
            })
        }
    }

    private fun saveProject() {
        // Overwrites the project's file with the whole project as JSON.
        VideoProject.file(this, project.id).writeText(gson.toJson(project))
    }

    /** Shows the range bar over the current part's whole source for a trim or a cut. */
    private fun openRange(type: ElementActionType) {
        val part = currentPart() ?: return
        val element = elements[currentIndex]
        lifecycleScope.launch {
            // The source's length is probed on the IO context; the range bar needs it before it
            // can be laid out.
            val duration = withContext(ioContext) { FFprobeKit.getMediaInformation(part.source).mediaInformation?.durationMs() }
            // An unknown or zero length ends here without opening the panel, and the file is
            // checked instead.
            if (duration == null || duration <= 0) {
                checkFileMoved(File(part.source), playerView)
                return@launch
            }
            val action = ElementAction(type, element)
            rangeAction = action
            isSegmentEditing = false
            // The uncut source is loaded so that a pin's position is also a position in the
            // player.
            exoPlayer?.setMediaSource(createMediaSource(part, shouldCrop = false))
            exoPlayer?.prepare()
            // Ref holders let the listener and this code share values that both of them change.
            val initializing = Ref.BooleanRef().apply { this.element = true }
            val lastLeft = Ref.LongRef().apply { this.element = part.start }
            val lastRight = Ref.LongRef().apply { this.element = part.end }
            // The old listener is removed first so that setting new ticks does not fire it.
            rangeBar.setOnRangeBarChangeListener(null)
            rangeBar.setTickStart(0f)
            rangeBar.setTickEnd(duration.toFloat())
            // One tick per millisecond from 0 to the duration, so a pin's index is a time in ms.
            rangeBar.setTickInterval(1f)
            rangeBar.setOnRangeBarChangeListener(TrimRangeChangeListener(initializing, Ref.BooleanRef(), rangeBar, lastLeft,
                element, action, part, startText, lastRight, duration, endText, this@VideoEditorActivity))
            // The end is clamped to the source's length so the right pin stays on a tick: an end
            // of 10000 with a duration of 9800 places it at 9800.
            rangeBar.setRangePinsByIndices(part.start.toInt(), part.end.coerceAtMost(duration).toInt())
            startText.setText(formatTime(part.start, part.end))
            endText.setText(formatTime(part.end, part.start))
            // Cleared only after the pins and fields are set, so during setup the listener sees
            // initializing as true.
            initializing.element = false
            findViewById<View>(R.id.trimPanel).visibility = View.VISIBLE
        }
    }

    /** Moves a pin to the time typed in [text] ([left]: the start pin). */
    fun applyTypedTime(text: EditText, left: Boolean) {
        // Typed times are ignored while no range is open.
        if (rangeAction == null) return
        var seconds = 0.0
        // Each colon-separated field multiplies the total so far by 60: "1:02.5" gives 62.5 s, and
        // any unparsed field stops without moving a pin.
        for (field in text.text.toString().split(':')) seconds = seconds * 60 + (parseDouble(field) ?: return)
        val index = (seconds * 1000).toInt()
        // The start pin moves only within 0 to the right pin, and the end pin only from the left
        // pin to the last tick; other times are ignored.
        if (left && index in 0..rangeBar.rightIndex) rangeBar.setRangePinsByIndices(index, rangeBar.rightIndex)
        else if (!left && index in rangeBar.leftIndex until rangeBar.tickCount) rangeBar.setRangePinsByIndices(rangeBar.leftIndex, index)
    }

    /** Ends the trim or cut: a cut removes the chosen range, splitting the part in two; then the part plays. */
    private fun applyRange() {
        val action = rangeAction ?: return
        // Focus is cleared while rangeAction is still set, so a focus listener that applies a
        // typed time still finds the open range.
        currentFocus?.clearFocus()
        rangeAction = null
        findViewById<View>(R.id.trimPanel).visibility = View.GONE
        val part = currentPart() ?: return
        // For a trim no pieces are built here.
        if (action.type == ElementActionType.Cut) {
            val cutStart = action.element.startTime ?: 0
            val cutEnd = action.element.endTime ?: Long.MAX_VALUE
            // The cut keeps the part before and the part after the range, and empty pieces are
            // dropped: part 0–10000 with cut 3000–5000 gives 0–3000 and 5000–10000. A missing
            // start counts as 0 and a missing end as Long.MAX_VALUE.
            val pieces = listOf(part.start to minOf(cutStart, part.end), maxOf(cutEnd, part.start) to part.end)
                .filter { (start, end) -> end > start }
                .map { (start, end) -> VideoPart(part.source, start, end, part.speed, part.volume) }
            // A cut that covers the whole part leaves no pieces, and the part is kept.
            if (pieces.isEmpty()) return
            project.parts().removeAt(currentIndex)
            // Inserting at the same index keeps parts and elements aligned and leaves currentIndex
            // on the first piece.
            project.parts().addAll(currentIndex, pieces)
            elements.removeAt(currentIndex)
            elements.addAll(currentIndex, pieces.map { EditorElement(it.source) })
        }
        changed = true
        reloadTimeline()
        // The current part exists here, because a cut either keeps the part or inserts at least
        // one piece at currentIndex.
        lifecycleScope.launch { resumeSegmentPlayback(currentPart()!!, action) }
    }

    /** Plays the current part backwards, or forwards again, once its reversed clip is rendered. */
    private fun reverseSegment() {
        val part = currentPart() ?: return
        val element = elements[currentIndex]
        val output = VideoProvider.reversedFile(this, part)
        // The callback looks up the part's index again when it runs, because the parts list may
        // change while rendering.
        val apply = reverseMatchingElement(part, element) {
            part.reversed = element.reverse
            changed = true
            setSegmentTime(project.parts().indexOf(part), part.start)
        }
        showProgress()
        val ref = WeakReference(this)
        // applicationScope keeps rendering after the screen closes, and the WeakReference does not
        // hold the activity meanwhile.
        applicationScope.launch {
            val result = withContext(ioContext) {
                runCatching {
                    // A clip rendered earlier is reused; this is why a failed render deletes its
                    // output, so that a partial file is not taken as finished.
                    if (output.exists()) VideoProvider.Companion.ProcessedVideo(part.source, part.startTime, part.endTime, output)
                    else FfmpegTools.reverse(part, output)
                }.onFailure { output.delete() }
            }
            result.onFailure(ErrorReporter::report)
            val activity = ref.get() ?: return@launch
            // When hideProgress is false the user cancelled the wait, and the result is not
            // applied.
            if (result.isSuccess && activity.hideProgress()) apply(result.getOrNull())
            else if (result.isFailure) VideoEditorBooleanFunction().invoke(activity, false)
        }
    }

    /** Shares the frame on screen as a JPEG ([jpg]) or PNG image. */
    private fun shareFrame(jpg: Boolean) {
        val part = currentPart() ?: return
        val position = exoPlayer?.currentPosition ?: 0
        // A reversed part plays its reversed clip whole: the frame is taken from that file
        val file = VideoProvider.reversedFile(this, part).takeIf { part.reversed && it.exists() }?.path ?: part.source
        // Only the cut source plays from part.start: start 2000 with position 1500 takes the frame
        // at 3500 ms, that is -ss 3.5. A reversed clip or an uncut source uses the position as it
        // is.
        val time = if (isSegmentEditing && file == part.source) part.start + position else position
        showProgress()
        lifecycleScope.launch {
            val uri = withContext(ioContext) {
                runCatching {
                    val frame = File(cacheDir, "frame.png")
                    // Extracts a single frame into the cache, replacing any frame.png from before.
                    runFfmpeg(defaultArgs() + listOf("-ss", "${time / 1000.0}", "-i", file, "-frames:v", "1", frame.path), frame, "Frame")
                    // A frame that cannot be decoded throws, so it goes down the failure path.
                    val bitmap = BitmapFactory.decodeFile(frame.path) ?: throw IOException("No frame at $time in $file")
                    val file = File(cacheDir, if (jpg) "still.jpg" else "still.png")
                    if (!FileOutputStream(file).compressBitmap(bitmap, jpg)) throw IOException("Could not write $file")
                    // The FileProvider URI lets the receiving app read a file in the app's cache.
                    FileProvider.getUriForFile(this@VideoEditorActivity, "$packageName.pdf.fileprovider", file)
                }
            }
            uri.onSuccess { sendStillImage(it, jpg) }.onFailure {
                ErrorReporter.report(it)
                checkShareable()
                Toast.makeText(this@VideoEditorActivity, R.string.video_processing_failed, Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Renders the project into a video file in the app's files; opened from a design editor, the video goes to the upload
     * service for that design, as the editor's own "Add video" does.
     */
    private fun export() {
        // Saved first so that the JSON passed to the renderer matches the project on disk.
        saveProject()
        val useInEditor = intent.getBooleanExtra(AppConfig.argUseInEditorAfterUploadToBrandKit, false)
        val forYouTube = intent.getBooleanExtra(AppConfig.argYouTube, false)
        // A missing extra gives -1, and getOrNull turns it into null.
        val context = BrandKitContext.values().getOrNull(intent.getIntExtra(AppConfig.argBrandKitContext, -1))
        val output = File(VideoProject.file(this, project.id).parentFile, "${project.id}.mp4")
        val json = JSONObject().put("project", JSONObject(gson.toJson(project))).put("output", output.path)
        showProgress()
        val ref = WeakReference(this)
        applicationScope.launch {
            val ok = withContext(ioContext) {
                // Success only when the function returns exactly true; a thrown error is reported
                // and counts as failure.
                runCatching { FfmpegJsonFunction().invoke(json) == true }.onFailure(ErrorReporter::report).getOrDefault(false)
            }
            if (ok) BusEvent(AppConfig.cmdVideoAssembled, output.path).post()
            if (ok && (useInEditor || forYouTube)) project.export(applicationContext, true, context, forYouTube = forYouTube, item = output)
            // Runs only if the activity still exists.
            ref.get()?.let { VideoEditorBooleanFunction().invoke(it, ok) }
        }
    }

    private fun showProgress() {
        // A new dialog is made on each call; cancelling it clears the field, so a later
        // hideProgress returns false.
        progressDialog = AlertDialog.Builder(this).setMessage(R.string.video_processing)
            .setOnCancelListener { progressDialog = null }.show()
    }

    /** Hides the progress dialog; false when there was none (the user cancelled the wait). */
    fun hideProgress(): Boolean {
        val dialog = progressDialog ?: return false
        progressDialog = null
        dialog.dismiss()
        return true
    }

    private fun startVoiceOver() {
        // Without the permission it asks for it, unchecks the toggle and returns, so the user
        // toggles again after granting.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), 1)
            findViewById<CompoundButton>(R.id.cbVoiceOver).isChecked = false
            return
        }
        val file = File(VideoProject.file(this, project.id).parentFile, "${project.id}_voice.m4a")
        @Suppress("DEPRECATION")
        recorder = (if (Build.VERSION.SDK_INT >= 31) MediaRecorderFactory.create(this) else MediaRecorder()).apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(file.path)
            // MediaRecorder must be configured, then prepared, then started in this order.
            prepare()
            start()
        }
        // Set before anything is known to be recorded; stopVoiceOver clears it when stop fails.
        project.voiceOver = file.path
        // The video plays silent while the voice is recorded.
        RecreatePlayerFunction().invoke(this)
        setSegmentTime(currentIndex, currentPart()?.start ?: 0)
        exoPlayer?.play()
    }

    private fun stopVoiceOver() {
        val r = recorder ?: return
        // Cleared before the player is rebuilt, so recreatePlayer sees recording as ended.
        recorder = null
        try {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was received.
            r.stop()
            changed = true
        } catch (e: RuntimeException) {
            // Nothing was recorded
            project.voiceOver = null
        }
        // Released whether or not stop succeeded.
        r.release()
        RecreatePlayerFunction().invoke(this)
        setSegmentTime(currentIndex, currentPart()?.start ?: 0)
    }

    fun isRecording() = recorder != null

    companion object {
        @Suppress("UNCHECKED_CAST")
        private fun dialogAction(f: Function1<*, *>) = f as (DialogInterface) -> Unit

        @Suppress("UNCHECKED_CAST")
        private fun dialogInit(f: Function1<*, *>) = f as DialogBuilder.() -> Unit

        private fun ownerOf(context: Context?): VideoEditorActivity? {
            var c = context
            // Unwraps context wrappers, such as a dialog's themed context, until it reaches the
            // activity or a context that is not a wrapper.
            while (c is ContextWrapper && c !is VideoEditorActivity) c = c.baseContext
            // Null when no VideoEditorActivity is found.
            return c as? VideoEditorActivity
        }

        private fun ownerOf(dialog: DialogInterface) = ownerOf((dialog as? Dialog)?.context)

        /** Processing failed: OK, or close the editor. */
        @JvmStatic
        fun buildEventDialog(d: DialogBuilder): Any {
            d.positiveButton(android.R.string.ok, dialogAction(DialogOkFunction()))
            d.negativeButton(R.string.video_close_editor, dialogAction(DialogCloseFunction()))
            return Unit
        }

        /** Unsaved changes on leaving: save, or discard. */
        @JvmStatic
        fun buildResultDialog(d: DialogBuilder): Any {
            d.positiveButton(R.string.save, dialogAction(DialogActionFunction()))
            d.negativeButton(R.string.discard, dialogAction(DialogCancelFunction()))
            return Unit
        }

        @JvmStatic
        fun onDialogOk(dialog: DialogInterface): Any = dialog.dismiss()

        @JvmStatic
        fun onDialogClose(dialog: DialogInterface): Any {
            dialog.dismiss()
            // Finishes only when the owning activity was found.
            return ownerOf(dialog)?.finish() ?: Unit
        }

        @JvmStatic
        fun onDialogAction(dialog: DialogInterface): Any = ownerOf(dialog)?.run {
            // Saves before finishing so that the changes are kept.
            saveProject()
            finish()
        } ?: Unit

        @JvmStatic
        fun onDialogCancel(dialog: DialogInterface): Any = ownerOf(dialog)?.finish() ?: Unit

        /** A typed start time is applied when its field loses focus. */
        @JvmStatic
        fun onPrimaryFocusChange(v: View, hasFocus: Boolean) {
            // Applies the typed start only when the field loses focus.
            if (!hasFocus) ownerOf(v.context)?.applyTypedTime(v as EditText, left = true)
        }

        @JvmStatic
        fun onSecondaryFocusChange(v: View, hasFocus: Boolean) {
            if (!hasFocus) ownerOf(v.context)?.applyTypedTime(v as EditText, left = false)
        }

        /** The voice-over toggle. */
        @JvmStatic
        fun onToggle(activity: VideoEditorActivity, on: Boolean): Any =
            if (on && !activity.isRecording()) activity.startVoiceOver() else if (!on) activity.stopVoiceOver() else Unit

        /** Processing ended: tells the user how, unless they stopped waiting. */
        @JvmStatic
        fun onBooleanResult(activity: VideoEditorActivity, success: Boolean): Any {
            // hideProgress runs first, so the dialog is closed in every case. If the user had
            // cancelled, a success is silent, but a failure still shows the alert.
            if (activity.hideProgress() || !success) {
                if (success) Toast.makeText(activity, R.string.video_saved, Toast.LENGTH_LONG).show()
                else activity.alertCompat(R.string.video_processing_failed, dialogInit(VideoEditorEventFunction()))
            }
            return Unit
        }

        /** A new player for the activity's view: silent while a voice-over records, else reporting its sound's time. */
        @JvmStatic
        fun recreatePlayer(activity: VideoEditorActivity): Any = with(activity) {
            exoPlayer?.release()
            // While recording, the custom factory is used; otherwise the default audio renderers
            // are replaced by a single renderer that holds the activity only weakly.
            val renderers = if (isRecording()) CustomRenderersFactory(this) else object : DefaultRenderersFactory(this) {
                override fun buildAudioRenderers(
                    context: Context, extensionRendererMode: Int, mediaCodecSelector: MediaCodecSelector,
                    enableDecoderFallback: Boolean, audioSink: AudioSink, eventHandler: android.os.Handler,
                    eventListener: AudioRendererEventListener, out: ArrayList<Renderer>
                ) {
                    out.add(WeakListenerAudioRenderer(context, mediaCodecSelector, enableDecoderFallback, eventHandler, eventListener,
                        audioSink, WeakReference(activity)))
                }
            }
            val player = ExoPlayer.Builder(this, renderers).build()
            player.addListener(object : Player.Listener {
                override fun onPlayerError(error: PlaybackException) {
                    ErrorReporter.report(error)
                    // One new player per failing segment
                    if (pendingSegment == null) {
                        pendingSegment = currentPart()
                        // Posted so that the failing player is released after its listener
                        // returns, not inside it.
                        playerView.post { RecreatePlayerFunction().invoke(activity) }
                    }
                }
            })
            exoPlayer = player
            playerView.player = player
            pendingSegment?.let {
                // A segment that failed is loaded again, cut to its range, in the new player.
                player.setMediaSource(createMediaSource(it, shouldCrop = true))
                player.prepare()
            }
            // The label starts again at 0 for the new player.
            timeline.reset()
        }
    }
}
