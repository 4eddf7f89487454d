package com.pspdfkit.internal.forms

import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.functions.Consumer

/** Consumer for handling errors that might occur when processing a tab order change. */
internal object TabOrderErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // Errors are only logged, so a failed tab order update is never rethrown.
        PdfLog.e("PSPDF.FormObserver", throwable, "Error while processing a tab order that has changed.")
    }
}
