/* Stand-in for the PDF SDK's native engine (the engine can't be had here): PDF date strings (D:YYYYMMDDHHmmSS+HH'mm'). */
package com.pspdfkit.internal.jni

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object NativeDateUtilities {
    private fun format() = SimpleDateFormat("yyyyMMddHHmmss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    @JvmStatic
    fun pdfDateToString(date: Date): String = "D:" + format().format(date) + "Z"

    @JvmStatic
    fun stringToPdfDate(string: String): Date? = try {
        format().parse(string.removePrefix("D:").take(14).padEnd(14, '0'))
    } catch (e: ParseException) {
        null
    }
}
