/*
 * Exports an editor project to one video file with FFmpeg, and renders single clips backwards.
 * handleJson probes each part's source with FFprobe for sound and frame rate. It builds one filter
 * graph that trims, retimes, scales to 1280x720 and joins the parts, optionally mixing in a
 * voice-over, and passes the arguments to runFfmpeg. runFfmpeg returns false only on cancel and
 * throws on any other failure. init registers a FfmpegSessionCallback with FFmpegKit.
 */
package com.dorderio.dynamic

import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.FFmpegKitConfig
import com.arthenica.ffmpegkit.FFmpegSession
import com.arthenica.ffmpegkit.FFprobeKit
import com.arthenica.ffmpegkit.MediaInformation
import com.arthenica.ffmpegkit.ReturnCode
import com.arthenica.ffmpegkit.StreamInformation
import com.dorderio.app.model.VideoPart
import com.dorderio.app.model.VideoProject
import com.dorderio.core.base.gson
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.parseDouble
import com.dorderio.core.util.VideoProvider
import com.dorderio.core.util.projectDescription
import java.io.FileNotFoundException
import java.io.File
import kotlin.io.FileSystemException
import kotlin.math.roundToLong
import org.json.JSONObject

/**
 * Blocks until FFmpeg ends: true on success, false on cancel, any other return code thrown. file
 * and project only feed the thrown error.
 */
fun runFfmpeg(
    cmd: List<String>,
    file: File,
    name: String = "FFmpeg",
    startTime: Long = System.currentTimeMillis(),
    project: VideoProject? = null
): Boolean {
    ErrorReporter.log("Executing FFmpeg ${cmd.joinToString(" ")}")

    val session = FFmpegKit.executeWithArguments(cmd.toTypedArray())

    val result = when {
        ReturnCode.isSuccess(session.returnCode) -> true
        ReturnCode.isCancel(session.returnCode) -> false
        else -> {
            // Waits up to 5000 ms for the session's logs, which are searched below and become the
            // cause's message.
            val logs = session.getAllLogsAsString(5000)!!
            val message = "FFmpeg failed with code ${session.returnCode}"

            // The log text picks the error type: an out-of-memory line gives OutOfMemoryError, a
            // full disk gives a FileSystemException naming file, anything else gives a plain
            // Exception. Causes run: logs, then project description.
            val exceptionOrCause = when {
                "Out of memory" in logs -> OutOfMemoryError(message)
                "No space left on device" in logs -> FileSystemException(file, reason = message)
                else -> Exception(message)
            }.initCause(
                Exception(logs).apply {
                    if (project != null)
                        initCause(Exception(project.projectDescription))
                }
            )

            throw exceptionOrCause
        }
    }

    if (result)
        // Example: 2500 ms since startTime logs 2.5s.
        ErrorReporter.log("$name finished in ${(System.currentTimeMillis() - startTime) / 1000.0}s!")

    return result
}

/**
 * -y overwrites an existing output file without asking; -strict experimental lets FFmpeg use
 * encoders marked experimental.
 */
fun defaultArgs(): List<String> {
    return listOf(
        "-y",
        "-strict",
        "experimental"
    )
}

/**
 * FFprobe gives seconds as text: "12.3456" becomes 12346 ms, and no duration gives 0.
 */
fun MediaInformation.durationMs() = duration?.let { (parseDouble(it)!! * 1000).roundToLong() } ?: 0L

// Falls back to the average frame rate; values of 300 or more are replaced by 60
fun StreamInformation.frameRate(): Double? {
    // "30000/1001" is divided out to about 29.97, and a plain number is parsed as is. A zero
    // denominator gives null, so the average rate is tried next.
    var result = realFrameRate?.let { realFrameRate ->
        ErrorReporter.log("realFrameRate: $realFrameRate")
        if ('/' !in realFrameRate) parseDouble(realFrameRate)
        else when {
            realFrameRate.endsWith("/0") -> null
            else -> parseDouble(realFrameRate.substringBefore('/'))!! / parseDouble(realFrameRate.substringAfter('/'))!!
        }
    }

    if (result == null) {
        result = averageFrameRate?.let { avgFrameRate ->
            ErrorReporter.log("averageFrameRate: $avgFrameRate")
            if ('/' !in avgFrameRate) parseDouble(avgFrameRate)
            else when {
                avgFrameRate.endsWith("/0") -> null
                else -> parseDouble(avgFrameRate.substringBefore('/'))!! / parseDouble(avgFrameRate.substringAfter('/'))!!
            }
        }
    }

    result = result?.let {
        if (it >= 300) {
            ErrorReporter.log("FrameRate too high, reverting to 60")

            return@let 60.0
        }
        else {
            return@let it
        }
    }

    return result
}

/** Renders video projects and clips with FFmpeg. */
object FfmpegTools {
    /** Hears of every FFmpeg session that ends. */
    fun init() {
        FFmpegKitConfig.enableFFmpegSessionCompleteCallback(FfmpegSessionCallback())
    }

    @JvmStatic
    fun onSession(session: FFmpegSession) {
        ErrorReporter.log("FFmpeg session ${session.sessionId} ended with ${session.returnCode}")
    }

    /**
     * Renders the video project in [json] (`project`, as the editor stores it) into the file `output`: the parts one
     * after another, each trimmed, at its speed and volume and reversed if so marked. The sound is kept when any part
     * has some, a part without it giving silence of its length; the project's voice-over is mixed into it from the
     * start (or is the sound, up to the video's end). Returns false when cancelled.
     */
    @JvmStatic
    fun handleJson(json: JSONObject): Boolean {
        val project: VideoProject = gson.fromJson(json.getJSONObject("project").toString(), VideoProjectTypeToken().type)
        val output = File(json.getString("output"))
        val parts = project.parts()
        // Any source FFprobe cannot read fails the export before FFmpeg runs; infos and hasAudio
        // stay index-aligned with parts.
        val infos = parts.map { FFprobeKit.getMediaInformation(it.source).mediaInformation ?: throw FileNotFoundException(it.source) }
        val hasAudio = infos.map { info -> info.streams.any { it.type == "audio" } }
        val withAudio = hasAudio.any { it }
        // Every part is converted to this one rate: the first part whose first video stream yields
        // a rate decides, else 30.
        val rate = infos.firstNotNullOfOrNull { info -> info.streams.firstOrNull { it.type == "video" }?.frameRate() } ?: 30.0
        // Part i becomes label v$i and, if any part has sound, a$i, since concat needs every
        // segment to carry the same streams. Example: start 1500, end 4000, speed 2 gives
        // trim=start=1.5:end=4.0 then setpts=PTS/2, halving the clip's time, and atempo=2 keeps
        // the sound in step.
        val filters = parts.mapIndexed { i, p ->
            "[$i:v]${trim(p, "")},setpts=PTS/${p.speed}${if (p.reversed) ",reverse" else ""}," +
                "scale=1280:720:force_original_aspect_ratio=decrease,pad=1280:720:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=$rate[v$i]" +
                if (!withAudio) "" else if (!hasAudio[i]) ";anullsrc=d=${p.duration() / 1_000_000.0}[a$i]"
                else ";[$i:a]${trim(p, "a")},atempo=${p.speed},volume=${p.volume}${if (p.reversed) ",areverse" else ""}[a$i]"
        }
        // With sound and two parts: [v0][a0][v1][a1]concat=n=2:v=1:a=1[v][a].
        val concat = parts.indices.joinToString("") { if (withAudio) "[v$it][a$it]" else "[v$it]" } +
            "concat=n=${parts.size}:v=1:a=${if (withAudio) 1 else 0}[v]${if (withAudio) "[a]" else ""}"
        val voice = project.voiceOver?.takeIf { File(it).exists() }
        // The voice-over is input number parts.size, as it follows the part inputs. With
        // duration=first, amix ends with the parts' sound; otherwise the voice is cut at the
        // parts' summed duration.
        val mix = when {
            voice == null -> null
            withAudio -> "[a][${parts.size}:a]amix=inputs=2:duration=first[m]"
            else -> "[${parts.size}:a]atrim=end=${parts.sumOf { it.duration() / 1_000_000.0 }}[m]"
        }
        // Output sound is the mix if any, else the joined sound, else -an; video is always MPEG-4
        // at quality 3.
        val cmd = defaultArgs() + parts.flatMap { listOf("-i", it.source) } + (voice?.let { listOf("-i", it) } ?: emptyList()) +
            listOf("-filter_complex", (filters + concat + listOfNotNull(mix)).joinToString(";"), "-map", "[v]") +
            (if (mix != null) listOf("-map", "[m]", "-c:a", "aac") else if (withAudio) listOf("-map", "[a]", "-c:a", "aac") else listOf("-an")) +
            listOf("-c:v", "mpeg4", "-q:v", "3", output.path)
        return runFfmpeg(cmd, output, "Export", project = project)
    }

    /** Renders [part]'s clip backwards into [output]; null when cancelled. */
    fun reverse(part: VideoPart, output: File): VideoProvider.Companion.ProcessedVideo? {
        // A clip FFprobe cannot read counts as having no sound.
        val withAudio = FFprobeKit.getMediaInformation(part.source).mediaInformation?.streams?.any { it.type == "audio" } == true
        val cmd = defaultArgs() + listOf("-i", part.source, "-vf", "${trim(part, "")},reverse") +
            (if (withAudio) listOf("-af", "${trim(part, "a")},areverse") else listOf("-an")) + listOf("-c:v", "mpeg4", "-q:v", "3", output.path)
        return if (runFfmpeg(cmd, output, "Reverse")) VideoProvider.Companion.ProcessedVideo(part.source, part.startTime, part.endTime, output) else null
    }

    /**
     * Prefix "a" gives atrim and asetpts for sound; restarting timestamps at zero makes later
     * speed and reverse filters act on the trimmed span alone.
     */
    private fun trim(part: VideoPart, prefix: String) =
        "${prefix}trim=start=${part.start / 1000.0}:end=${part.end / 1000.0},${prefix}setpts=PTS-STARTPTS"
}
