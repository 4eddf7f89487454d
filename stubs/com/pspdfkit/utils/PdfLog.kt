/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the SDK logger, writing to android.util.Log. */
package com.pspdfkit.utils

import android.util.Log

object PdfLog {
    private fun format(message: String?, args: Array<out Any?>): String =
        if (message == null) "" else if (args.isEmpty()) message else String.format(message, *args)

    @JvmStatic fun v(tag: String, message: String?, vararg args: Any?) { Log.v(tag, format(message, args)) }
    @JvmStatic fun d(tag: String, message: String?, vararg args: Any?) { Log.d(tag, format(message, args)) }
    @JvmStatic fun i(tag: String, message: String?, vararg args: Any?) { Log.i(tag, format(message, args)) }
    @JvmStatic fun w(tag: String, message: String?, vararg args: Any?) { Log.w(tag, format(message, args)) }
    @JvmStatic fun w(tag: String, throwable: Throwable?, message: String?, vararg args: Any?) { Log.w(tag, format(message, args), throwable) }
    @JvmStatic fun e(tag: String, message: String?, vararg args: Any?) { Log.e(tag, format(message, args)) }
    @JvmStatic fun e(tag: String, throwable: Throwable?, message: String?, vararg args: Any?) { Log.e(tag, format(message, args), throwable) }
}
