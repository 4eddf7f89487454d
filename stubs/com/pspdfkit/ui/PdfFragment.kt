/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the document fragment; it holds the document and forwards annotation changes to it. */
package com.pspdfkit.ui

import androidx.fragment.app.Fragment
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.listeners.DocumentListener

open class PdfFragment : Fragment() {
    private val documentListeners = mutableListOf<DocumentListener>()

    /** Setting a document tells the document listeners that it loaded. */
    var document: PdfDocument? = null
        set(value) {
            field = value
            if (value != null) documentListeners.toList().forEach { it.onDocumentLoaded(value) }
        }

    /** The page shown; setting it tells the document listeners. */
    var pageIndex: Int = 0
        set(value) {
            field = value
            document?.let { doc -> documentListeners.toList().forEach { it.onPageChanged(doc, value) } }
        }

    /** The fragment's own parts: its view coordinator holds the document view once that exists. */
    val internal = Internal()

    class Internal {
        val viewCoordinator = ViewCoordinator()
    }

    class ViewCoordinator {
        var documentView: DocumentView? = null
    }

    /** Tells the document's annotation listeners that [annotation] changed. */
    fun notifyAnnotationHasChanged(annotation: Annotation) {
        (document?.annotationProvider as? AnnotationProviderImpl)?.notifyAnnotationUpdated(annotation)
    }

    fun addDocumentListener(listener: DocumentListener) {
        if (listener !in documentListeners) documentListeners += listener
    }

    fun removeDocumentListener(listener: DocumentListener) {
        documentListeners -= listener
    }

    /** The other page of the double-page spread that shows [pageIndex], or -1 when it is shown alone. */
    fun getSiblingPageIndex(pageIndex: Int): Int {
        val pages = internal.viewCoordinator.documentView?.getVisiblePages() ?: return -1
        return if (pages.size > 1 && pageIndex in pages) pages.first { it != pageIndex } else -1
    }
}
