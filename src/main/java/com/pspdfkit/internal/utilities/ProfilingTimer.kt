/*
 * Logs elapsed System.nanoTime spans through PdfLog: verbose for intervals, info for totals. Each
 * instance captures a start time. logInterval measures from the last interval mark and then resets
 * that mark, while logTime measures from construction and changes nothing. Each label is the
 * optional instance message, a dash, then the per-call message or, if that is null, the caller's
 * stack frame.
 */
package com.pspdfkit.internal.utilities

import com.pspdfkit.utils.PdfLog
import java.util.Locale
import java.util.concurrent.Callable

/**
 * Simple timer class for logging various timelength intervals.
 * `ProfilingTimer` class is useful whenever you want to log time in code
 * without instantiating a new timer instance for every interval.
 *
 * For usage, see [ProfilingTimer.logInterval].
 */
internal class ProfilingTimer(val message: String? = null) {

    private val start: Long = System.nanoTime()
    /**
     * Only logInterval moves this mark, after writing its log line, so the next interval starts at
     * that moment.
     */
    private var lastIntervalStart = start

    private fun createMessage(message: String?): String {
        val indentMessage = this.message
        val text = message ?: getCallingMethodName()
        return (if (indentMessage != null) this.message + " - " else "") + text
    }

    @JvmOverloads
    fun <T> logInterval(callable: Callable<T>, message: String? = null): T {
        // The interval is logged only after call() returns; if the callable throws, nothing is
        // logged and the mark stays.
        return callable.call().also {
            logInterval(message)
        }
    }

    @JvmOverloads
    fun logInterval(message: String? = null) {
        PdfLog.v(LOG_TAG, createMessage(message) + ": ${formatDuration(System.nanoTime() - lastIntervalStart)} ms")
        lastIntervalStart = System.nanoTime()
    }

    @JvmOverloads
    fun logTime(message: String? = null) {
        PdfLog.i(LOG_TAG, createMessage(message) + ": ${formatDuration(System.nanoTime() - start)} ms (since start)")
    }

    /**
     * Divides by one million and prints three decimals in US locale, e.g. 2,345,678 ns gives
     * 2.346.
     */
    private fun formatDuration(intervalDuration: Long) =
            String.format(Locale.US, "%.3f", intervalDuration.toFloat() / NANOSECOND_IN_ONE_MILLISECOND)

    companion object {

        private const val LOG_TAG = "PSPDF.ProfilingTimer"
        private const val NANOSECOND_IN_ONE_MILLISECOND = 1_000_000

        @JvmStatic
        fun <T> logTime(callable: Callable<T>): T {
            val profilingTimer = ProfilingTimer()
            return callable.call().also {
                profilingTimer.logInterval()
            }
        }
    }
}
