/*
 * Wraps the message and its cause in a new Exception, so ErrorReporter receives one throwable
 * carrying both.
 */
package com.dorderio.app;

import com.dorderio.core.util.ErrorReporter;

public final class DorderioErrorLogger {
    public static void logError(String message, Throwable cause) {
        ErrorReporter.report(new Exception(message, cause));
    }
}
