package com.pspdfkit.internal.forms

import com.pspdfkit.forms.FormField
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.core.Maybe
import io.reactivex.rxjava3.functions.Function

/** Error handler for handling errors that might occur looking up form fields. */
internal class FormFieldLookupErrorHandler(
    private val formFieldFQN: String,
    private val providerIndex: Int,
) : Function<Throwable, Maybe<out FormField>> {
    override fun apply(throwable: Throwable): Maybe<out FormField> {
        // Log the error and return an empty result.
        PdfLog.e(
            "PSPDF.FormObserver",
            throwable,
            "Error while retrieving the field $formFieldFQN on page $providerIndex.",
        )
        // Completing empty instead of erroring keeps the stream alive, so downstream sees no field
        // rather than a failure.
        return Maybe.empty()
    }
}
