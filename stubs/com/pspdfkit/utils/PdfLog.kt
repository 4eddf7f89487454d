/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the SDK logger; messages go to its loggers, by default android.util.Log. */
package com.pspdfkit.utils

import android.util.Log
import java.util.concurrent.CopyOnWriteArrayList

object PdfLog {
    /** Receives the SDK's log messages. */
    interface Logger {
        fun isLogged(priority: Int, tag: String): Boolean = true
        fun log(priority: Int, tag: String, message: String, throwable: Throwable?)
    }

    private object LogcatLogger : Logger {
        override fun log(priority: Int, tag: String, message: String, throwable: Throwable?) {
            Log.println(priority, tag, if (throwable == null) message else message + '\n' + Log.getStackTraceString(throwable))
        }
    }

    private val loggers = CopyOnWriteArrayList<Logger>(listOf(LogcatLogger))

    /** Replaces the loggers. */
    @JvmStatic fun setLoggers(vararg newLoggers: Logger) {
        loggers.clear()
        loggers.addAll(newLoggers)
    }

    private fun format(message: String?, args: Array<out Any?>): String =
        if (message == null) "" else if (args.isEmpty()) message else String.format(message, *args)

    private fun log(priority: Int, tag: String, throwable: Throwable?, message: String?, args: Array<out Any?>) {
        for (logger in loggers) if (logger.isLogged(priority, tag)) logger.log(priority, tag, format(message, args), throwable)
    }

    @JvmStatic fun v(tag: String, message: String?, vararg args: Any?) { log(Log.VERBOSE, tag, null, message, args) }
    @JvmStatic fun d(tag: String, message: String?, vararg args: Any?) { log(Log.DEBUG, tag, null, message, args) }
    @JvmStatic fun i(tag: String, message: String?, vararg args: Any?) { log(Log.INFO, tag, null, message, args) }
    @JvmStatic fun w(tag: String, message: String?, vararg args: Any?) { log(Log.WARN, tag, null, message, args) }
    @JvmStatic fun w(tag: String, throwable: Throwable?, message: String?, vararg args: Any?) { log(Log.WARN, tag, throwable, message, args) }
    @JvmStatic fun e(tag: String, message: String?, vararg args: Any?) { log(Log.ERROR, tag, null, message, args) }
    @JvmStatic fun e(tag: String, throwable: Throwable?, message: String?, vararg args: Any?) { log(Log.ERROR, tag, throwable, message, args) }
}
