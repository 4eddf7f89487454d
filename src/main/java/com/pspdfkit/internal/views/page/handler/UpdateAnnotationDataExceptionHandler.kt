/*
 * Coroutine exception handler, registered under the key passed to its constructor, that logs an
 * exception reaching it as an error.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.utils.PdfLog
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

internal class UpdateAnnotationDataExceptionHandler(key: CoroutineExceptionHandler.Key) :
    AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    /**
     * Only logs the exception.
     */
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        PdfLog.e("PSPDF.MarkupAnnotMHand", "Unable to update annotation data", exception)
    }
}
