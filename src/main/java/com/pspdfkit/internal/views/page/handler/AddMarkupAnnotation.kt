/*
 * Inserts a rects-based markup annotation into its page through the document's annotation
 * provider. It then switches to the main dispatcher to tell the text markup handler and send a
 * create_annotation analytics event.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.annotations.BaseRectsAnnotation
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.model.InternalPdfDocument
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun addMarkupAnnotation(
    document: InternalPdfDocument,
    annotation: BaseRectsAnnotation,
    handler: TextMarkupHandler
) {
    // Runs on the caller's dispatcher and finishes before the main-thread block starts.
    document.annotationProvider.addAnnotationToPage(annotation)

    // Notify the handler and report analytics on the main thread.
    withContext(Dispatchers.Main) {
        handler.onAnnotationAdded(annotation, handler.handler)
        val analyticsEvent = Modules.getAnalytics().event("create_annotation")
            .addAnnotationData(annotation)
        analyticsEvent.send()
    }
}
