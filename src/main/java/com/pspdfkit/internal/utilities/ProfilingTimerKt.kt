@file:JvmName("ProfilingTimerKt")

package com.pspdfkit.internal.utilities

/**
 * Returns the first stack frame that follows the frames of [ProfilingTimer] and its companion.
 */
internal fun getCallingMethodName(): String {
    // Frames before the first timer frame, such as getStackTrace and this function, are skipped.
    var afterTimerFrames = false
    Thread.currentThread().stackTrace.forEach { stackTraceElement ->
        if (stackTraceElement.className != ProfilingTimer::class.java.name &&
            !stackTraceElement.className.contains("\$Companion")
        ) {
            if (afterTimerFrames) {
                return stackTraceElement.toString()
            }
        } else {
            afterTimerFrames = true
        }
    }
    // Reached when no frame follows the timer frames.
    return ""
}
