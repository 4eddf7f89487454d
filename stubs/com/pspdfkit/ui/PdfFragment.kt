/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the document fragment; it holds the document and forwards annotation changes to it. */
package com.pspdfkit.ui

import androidx.fragment.app.Fragment
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.listeners.DocumentListener
import java.util.concurrent.CopyOnWriteArrayList

open class PdfFragment : Fragment() {
    var document: PdfDocument? = null

    private val documentListeners = CopyOnWriteArrayList<DocumentListener>()

    fun addDocumentListener(listener: DocumentListener) {
        documentListeners.addIfAbsent(listener)
    }

    fun removeDocumentListener(listener: DocumentListener) {
        documentListeners.remove(listener)
    }

    /** Saves the document (its changes are kept in memory here) and tells the document listeners. */
    fun save() {
        val document = document ?: return
        for (listener in documentListeners) listener.onDocumentSaved(document)
    }

    /** Tells the document's annotation listeners that [annotation] changed. */
    fun notifyAnnotationHasChanged(annotation: Annotation) {
        (document?.annotationProvider as? AnnotationProviderImpl)?.notifyAnnotationUpdated(annotation)
    }
}
