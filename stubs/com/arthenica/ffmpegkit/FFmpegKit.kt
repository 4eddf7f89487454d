/*
 * Stand-in for ffmpeg-kit (com.arthenica:ffmpeg-kit-*), which is not served and whose native code can't run on a
 * JVM: the members the app calls, handing the work to the machine's `ffmpeg`/`ffprobe` (Debian's package).
 */
package com.arthenica.ffmpegkit

import java.util.concurrent.atomic.AtomicLong
import org.json.JSONObject

/** Exit code of a session; 255 is what ffmpeg returns when it is stopped. */
class ReturnCode(val value: Int) {
    override fun toString() = value.toString()

    companion object {
        const val SUCCESS = 0
        const val CANCEL = 255

        @JvmStatic
        fun isSuccess(code: ReturnCode?) = code?.value == SUCCESS

        @JvmStatic
        fun isCancel(code: ReturnCode?) = code?.value == CANCEL
    }
}

/** One run of a command line tool: its arguments, exit code and output. */
abstract class AbstractSession(val arguments: Array<String>) {
    val sessionId = nextId.incrementAndGet()
    var returnCode: ReturnCode? = null
        internal set
    private val logs = StringBuilder()

    /** The tool's output; waits at most [waitTimeout] ms for a running session to end. */
    fun getAllLogsAsString(waitTimeout: Int): String? {
        synchronized(this) { if (returnCode == null) (this as Object).wait(waitTimeout.toLong()) }
        return synchronized(logs) { logs.toString() }
    }

    internal fun run(tool: String) {
        val code = try {
            val process = ProcessBuilder(listOf(tool, "-hide_banner") + arguments).redirectErrorStream(true).start()
            process.inputStream.bufferedReader().forEachLine { synchronized(logs) { logs.appendLine(it) } }
            process.waitFor()
        } catch (e: java.io.IOException) {
            synchronized(logs) { logs.appendLine(e.toString()) }
            1
        }
        synchronized(this) {
            returnCode = ReturnCode(code)
            (this as Object).notifyAll()
        }
    }

    private companion object {
        val nextId = AtomicLong()
    }
}

class FFmpegSession(arguments: Array<String>) : AbstractSession(arguments)

fun interface FFmpegSessionCompleteCallback {
    fun apply(session: FFmpegSession)
}

object FFmpegKitConfig {
    @Volatile
    private var sessionCompleteCallback: FFmpegSessionCompleteCallback? = null

    @JvmStatic
    fun enableFFmpegSessionCompleteCallback(callback: FFmpegSessionCompleteCallback?) {
        sessionCompleteCallback = callback
    }

    internal fun sessionCompleted(session: FFmpegSession) = sessionCompleteCallback?.apply(session)
}

object FFmpegKit {
    /** Runs `ffmpeg` with [arguments] and returns once it ends; the session-complete callback hears of it first. */
    @JvmStatic
    fun executeWithArguments(arguments: Array<String>): FFmpegSession =
        FFmpegSession(arguments).apply {
            run("ffmpeg")
            FFmpegKitConfig.sessionCompleted(this)
        }
}

/** A media file's format, read by `ffprobe`. */
class MediaInformation(private val json: JSONObject) {
    /** Duration in seconds, as text. */
    val duration: String? get() = json.optJSONObject("format")?.optString("duration")?.takeIf { it.isNotEmpty() }

    val streams: List<StreamInformation>
        get() = json.optJSONArray("streams")?.let { a -> (0 until a.length()).map { StreamInformation(a.getJSONObject(it)) } }
            ?: emptyList()
}

class StreamInformation(private val json: JSONObject) {
    val type: String? get() = json.optString("codec_type").takeIf { it.isNotEmpty() }
    val realFrameRate: String? get() = json.optString("r_frame_rate").takeIf { it.isNotEmpty() }
    val averageFrameRate: String? get() = json.optString("avg_frame_rate").takeIf { it.isNotEmpty() }
}

class MediaInformationSession(arguments: Array<String>) : AbstractSession(arguments) {
    /** Null when `ffprobe` could not read the file. */
    val mediaInformation: MediaInformation?
        get() = getAllLogsAsString(0)?.takeIf { ReturnCode.isSuccess(returnCode) }
            ?.let { runCatching { MediaInformation(JSONObject(it.substring(it.indexOf('{')))) }.getOrNull() }
}

object FFprobeKit {
    @JvmStatic
    fun getMediaInformation(path: String): MediaInformationSession =
        MediaInformationSession(arrayOf("-v", "error", "-print_format", "json", "-show_format", "-show_streams", path))
            .apply { run("ffprobe") }
}
