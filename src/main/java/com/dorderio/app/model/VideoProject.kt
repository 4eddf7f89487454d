package com.dorderio.app.model

import android.content.Context
import java.io.File

// Models of the video editor (issue 12).

/** A video made of parts played one after another; kept as JSON in the app's files under its [id]. */
class VideoProject(val id: String, private val parts: MutableList<VideoPart> = mutableListOf()) {
    /** The recorded voice-over played over the parts, if any. */
    var voiceOver: String? = null

    fun parts(): MutableList<VideoPart> = parts

    companion object {
        fun file(context: Context, id: String) = File(File(context.filesDir, "videoProjects").apply { mkdirs() }, "$id.json")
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
}

/** [time] (ms) as m:ss.d, or h:mm:ss.d when [time] or [other] reaches an hour. */
fun formatTime(time: Long, other: Long): String {
    val tenths = (time / 100) % 10
    val s = (time / 1000) % 60
    val m = (time / 60_000) % 60
    val h = time / 3_600_000
    return if (maxOf(time, other) >= 3_600_000) "%d:%02d:%02d.%d".format(h, m, s, tenths) else "%d:%02d.%d".format(h * 60 + m, s, tenths)
}
