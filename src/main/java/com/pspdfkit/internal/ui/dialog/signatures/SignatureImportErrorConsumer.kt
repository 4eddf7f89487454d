package com.pspdfkit.internal.ui.dialog.signatures

import com.pspdfkit.utils.PdfLog
import ya.g_2

/**
 * Only logs the failure. No listener is told, and nothing is rethrown.
 */
internal object SignatureImportErrorConsumer : g_2<Throwable> {
    override fun accept(value: Throwable) {
        PdfLog.e("PSPDF.TypingESignLayout", value, "Can't import typed signature: Bitmap conversion failed.")
    }
}
