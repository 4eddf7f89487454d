/*
 * Routes PdfLog messages to PspdfTools.log. It keeps the interface's default isLogged decision on
 * which priorities and tags get through.
 */
package com.dorderio.dynamic;

import com.pspdfkit.utils.PdfLog;

public final class PspdfLogger implements PdfLog.Logger {
    public PspdfLogger() {
    }

    @Override
    public boolean isLogged(int priority, String tag) {
        return PdfLog.Logger.super.isLogged(priority, tag);
    }

    @Override
    public final void log(int priority, String tag, String message, Throwable throwable) {
        PspdfTools.log(priority, tag, message, throwable);
    }

    public PspdfLogger(int i) {
    }
}
