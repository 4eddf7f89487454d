/*
 * Logs a failed typed-signature import as an error under a fixed tag, with the throwable attached,
 * and does not rethrow it.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.functions.Consumer

internal object SignatureImportErrorConsumer : Consumer<Throwable> {
    override fun accept(value: Throwable) {
        PdfLog.e("PSPDF.TypingESignLayout", value, "Can't import typed signature: Bitmap conversion failed.")
    }
}
