package com.pspdfkit.internal.forms

import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.functions.Consumer

/** Consumer that handles errors while processing a form element that has changed. */
internal class FormElementUpdateErrorConsumer(
    private val widgetId: Int,
    private val providerIndex: Int,
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // Errors are only logged; widgetId and providerIndex identify the element that failed to
        // update.
        PdfLog.e(
            "PSPDF.FormObserver",
            throwable,
            "Error while processing the form element with id $widgetId on page $providerIndex.",
        )
    }
}
