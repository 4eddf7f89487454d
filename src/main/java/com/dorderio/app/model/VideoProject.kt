package com.dorderio.app.model

import android.app.Activity
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.net.Uri
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.dorderio.app.Dorderio
import com.dorderio.app.fragments.library.BrandKitContext
import com.dorderio.app.network.VideoUploadService
import com.dorderio.app.utilities.VideoProcessor
import com.dorderio.core.base.gson
import com.dorderio.core.util.intentFor
import com.dorderio.core.util.ioContext
import com.dorderio.core.util.isWebUrl
import com.dorderio.core.util.launchService
import com.squareup.picasso.Transformation
import java.io.File
import java.io.IOException
import java.util.UUID
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.Request

// Models of the video editor; making a project of a picked video.

/** A video made of parts played one after another; kept as JSON in the app's files under its [id]. */
class VideoProject(val id: String, private val parts: MutableList<VideoPart> = mutableListOf()) : MediaItem {
    /** The recorded voice-over played over the parts, if any. */
    var voiceOver: String? = null

    fun parts(): MutableList<VideoPart> = parts

    // Members of the project list's cover.

    /** The index of the part the cover shows; null when the project has none chosen. */
    var coverPartIndex: Int? = null

    fun coverPart(): VideoPart? = coverPartIndex?.let { parts.getOrNull(it) }

    /** The cover rendered for the list, a file of type [extension] beside the project's. */
    fun coverFile(context: Context, extension: String): File = File(file(context, id).parentFile, "${id}_cover.$extension")

    /** The frame size of the exported video (the export pads every part into it). */
    fun size(): Size = Size(1280f, 720f)

    /** The colour around parts that don't fill the frame: the export's black padding. */
    fun defaultColor(@Suppress("UNUSED_PARAMETER") extension: String): Int = Color.BLACK


    /**
     * Hands the project's video ([item]: its rendered file, else its first part's) to the upload service, to be used in
     * the editor once uploaded ([forYouTube]: in place of the selected YouTube video), into [context]'s assets.
     */
    fun export(activity: Context, useInEditor: Boolean, context: BrandKitContext? = null, showProgress: Boolean = false, forYouTube: Boolean = false,
               item: File = File(parts.first().source)) {
        activity.launchService(activity.intentFor<VideoUploadService>(
            "item" to Uri.fromFile(item).toString(),
            "argBrandKitContext" to (context ?: BrandKitContext.EDITOR_USER_ASSETS).ordinal,
            "argUseInEditorAfterUploadToBrandKit" to useInEditor,
            "argShowProgress" to showProgress,
            "argYouTube" to forYouTube
        ))
    }

    companion object {
        fun file(context: Context, id: String) = File(File(context.filesDir, "videoProjects").apply { mkdirs() }, "$id.json")

        /**
         * Makes a project of the video at [uri] (a web URL is downloaded first) and keeps it for the video
         * editor: [onCall] gets the download's call while it runs, then null while the file is processed;
         * [done] gets the project, or the error, or neither when the work was cancelled. [deleteSource]
         * removes a local source once it is in the project.
         */
        fun process(activity: Activity, uri: String, deleteSource: Boolean, isGif: Boolean, assetName: String?,
                    onCall: (Call?) -> Unit, done: (VideoProject?, Throwable?) -> Unit) {
            (activity as LifecycleOwner).lifecycleScope.launch {
                val id = UUID.randomUUID().toString()
                val target = File(file(activity, id).parentFile, if (isGif) "${id}_source.gif" else "${id}_source.mp4")
                var call: Call? = null
                try {
                    val input = if (uri.isWebUrl()) {
                        val download = File(activity.cacheDir, "download_$id")
                        call = Dorderio.httpClient.newCall(Request.Builder().url(uri).build())
                        onCall(call)
                        withContext(ioContext) {
                            call!!.execute().use { response ->
                                if (!response.isSuccessful) throw IOException("Download of $uri failed: ${response.code}")
                                download.outputStream().use { response.body!!.byteStream().copyTo(it) }
                            }
                        }
                        call = null
                        download
                    } else {
                        File(Uri.parse(uri).path ?: uri)
                    }
                    onCall(null)
                    val processed = withContext(ioContext) { VideoProcessor.process(input, target) }
                    if (uri.isWebUrl() || deleteSource) input.delete()
                    if (!processed) return@launch done(null, null)
                    val duration = runCatching {
                        MediaMetadataRetriever().run { setDataSource(target.path); extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).also { release() } }
                    }.getOrNull()?.toLongOrNull() ?: 0L
                    val project = VideoProject(id, mutableListOf(VideoPart(target.path, 0, duration)))
                    file(activity, id).writeText(gson.toJson(project))
                    done(project, null)
                } catch (e: IOException) {
                    if (call?.isCanceled() == true) done(null, null) else done(null, e)
                }
            }
        }
    }
}

/**
 * A clip of the video file [source] from [start] to [end] (ms), played at [speed] and [volume], backwards when
 * [reversed].
 */
class VideoPart(val source: String, var start: Long, var end: Long, var speed: Float = 1f, var volume: Float = 1f) {
    var reversed = false

    val startTime: Long get() = start
    val endTime: Long get() = end

    fun matches(source: String) = this.source == source

    // Members of the project list's cover.

    enum class Type { VIDEO, IMAGE, BLANK, FADE }

    /** What the part shows; a video clip unless set. */
    var kind: Type? = null

    /** The colour of a blank or fade part, or around the part's picture. */
    var background: String? = null

    fun type(): Type = kind ?: Type.VIDEO

    fun isImage() = type() == Type.IMAGE

    fun isVideo() = type() == Type.VIDEO

    fun file(): File? = source.takeIf { it.isNotEmpty() }?.let(::File)

    /** How long the part plays, in microseconds. */
    fun duration(): Long = ((end - start) * 1000 / speed).toLong()

    /** Where in its file the part's cover frame is, in microseconds: the clip's start. */
    fun coverTime(): Long = start * 1000

    fun backgroundColor(): String? = background

    /** The part's picture fitted into a frame of [size]; a video or blank part fills it. */
    fun sizeFor(size: Size): Size {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        if (isImage()) BitmapFactory.decodeFile(source, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return size
        val scale = minOf(size.width / bounds.outWidth, size.height / bounds.outHeight)
        return Size(bounds.outWidth * scale, bounds.outHeight * scale)
    }

    /** The crop of the part's picture for a cover of [size]: none, parts are shown whole. */
    fun cropTransformation(@Suppress("UNUSED_PARAMETER") size: Size): Transformation? = null
}

/** [time] (ms) as m:ss.d, or h:mm:ss.d when [time] or [other] reaches an hour. */
fun formatTime(time: Long, other: Long): String {
    val tenths = (time / 100) % 10
    val s = (time / 1000) % 60
    val m = (time / 60_000) % 60
    val h = time / 3_600_000
    return if (maxOf(time, other) >= 3_600_000) "%d:%02d:%02d.%d".format(h, m, s, tenths) else "%d:%02d.%d".format(h * 60 + m, s, tenths)
}
