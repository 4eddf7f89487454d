package com.dorderio.app

/** The app's error log under its short name ([DorderioErrorLogger]). */
object ErrorLogger {
    fun logError(message: String, cause: Throwable) = DorderioErrorLogger.logError(message, cause)

    fun log(message: String, cause: Throwable) = logError(message, cause)
}
