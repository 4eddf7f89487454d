package com.dorderio.dynamic

import com.arthenica.ffmpegkit.FFmpegKit
import com.arthenica.ffmpegkit.MediaInformation
import com.arthenica.ffmpegkit.ReturnCode
import com.arthenica.ffmpegkit.StreamInformation
import com.dorderio.app.model.VideoProject
import com.dorderio.core.util.ErrorReporter
import com.dorderio.core.util.parseDouble
import com.dorderio.core.util.projectDescription
import java.io.File
import kotlin.io.FileSystemException
import kotlin.math.roundToLong

/**
 * Blocks until FFmpeg ends. Returns true on success and false on cancel, and throws on any other
 * return code.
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
            // Waits up to 5000 ms for log delivery before reading the logs.
            val logs = session.getAllLogsAsString(5000)!!
            val message = "FFmpeg failed with code ${session.returnCode}"

            // The log text picks the error type. The cause chain then holds the full logs and,
            // when a project is given, its description.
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
        ErrorReporter.log("$name finished in ${(System.currentTimeMillis() - startTime) / 1000.0}s!")

    return result
}

fun defaultArgs(): List<String> {
    return listOf(
        "-y",
        "-strict",
        "experimental"
    )
}

/**
 * The duration is text in seconds, e.g. "12.3456" becomes 12346 ms; a missing duration gives 0.
 */
fun MediaInformation.durationMs() = duration?.let { (parseDouble(it)!! * 1000).roundToLong() } ?: 0L

// Falls back to the average frame rate; values of 300 or more are replaced by 60
fun StreamInformation.frameRate(): Double? {
    var result = realFrameRate?.let { realFrameRate ->
        ErrorReporter.log("realFrameRate: $realFrameRate")
        if ('/' !in realFrameRate) parseDouble(realFrameRate)
        else when {
            // A zero denominator gives null rather than dividing; "30000/1001" gives about 29.97.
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
        // For example, 1000 fps is logged and replaced by 60.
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
