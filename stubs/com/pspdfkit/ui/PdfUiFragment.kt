/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the document screen fragment. It shows a
   document fragment as its child, hears its page changes and saves, and answers the document events with the
   screen's defaults. */
package com.pspdfkit.ui

import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.listeners.DocumentListener
import com.pspdfkit.listeners.scrolling.ScrollState
import com.pspdfkit.utils.PdfLog

open class PdfUiFragment : Fragment() {
    /** The screen's immersive mode: hides the toolbars and tells the callback. */
    class Implementation {
        private var callback: ImmersiveModeCallback? = null
        var isImmersiveMode = false
            private set

        fun setImmersiveModeCallback(callback: ImmersiveModeCallback?) {
            this.callback = callback
        }

        fun setImmersiveMode(enabled: Boolean) {
            isImmersiveMode = enabled
            callback?.isImmersiveModeEnabled(enabled)
        }
    }

    val implementation = Implementation()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(requireContext()).apply { id = CONTAINER_ID }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (childFragmentManager.findFragmentByTag(PDF_FRAGMENT_TAG) == null) {
            // The document fragment is added bare here, with no configuration or document; the
            // SDK's own PdfUiFragment builds its document fragment from the configuration and
            // document source it was given.
            childFragmentManager.beginTransaction().add(CONTAINER_ID, PdfFragment(), PDF_FRAGMENT_TAG).commitNow()
        }
        requirePdfFragment().addDocumentListener(childDocumentListener)
    }

    /** Passes the document fragment's page changes and saves on to this screen. */
    private val childDocumentListener = object : DocumentListener {
        override fun onPageChanged(document: PdfDocument, pageIndex: Int) = this@PdfUiFragment.onPageChanged(document, pageIndex)
        override fun onDocumentSaved(document: PdfDocument) = this@PdfUiFragment.onDocumentSaved(document)
    }

    /** Shows [document] in the document fragment and reports it loaded. */
    fun setDocument(document: PdfDocument) {
        requirePdfFragment().document = document
        onDocumentLoaded(document)
    }

    open fun onDocumentClick(): Boolean {
        implementation.setImmersiveMode(!implementation.isImmersiveMode)
        return true
    }

    open fun onDocumentLoadFailed(exception: Throwable) {
        PdfLog.e(LOG_TAG, exception, "Document could not be loaded.")
    }

    open fun onDocumentLoaded(document: PdfDocument) {}

    open fun onDocumentSave(document: PdfDocument, saveOptions: DocumentSaveOptions): Boolean = true

    open fun onDocumentSaveCancelled(document: PdfDocument?) {}

    open fun onDocumentSaveFailed(document: PdfDocument, exception: Throwable) {
        PdfLog.e(LOG_TAG, exception, "Document could not be saved.")
    }

    open fun onDocumentSaved(document: PdfDocument) {}

    open fun onDocumentZoomed(document: PdfDocument, pageIndex: Int, scaleFactor: Float) {}

    open fun onPageChanged(document: PdfDocument, pageIndex: Int) {}

    open fun onPageClick(document: PdfDocument, pageIndex: Int, event: MotionEvent?, pagePosition: PointF?, clickedAnnotation: Annotation?): Boolean = false

    open fun onPageUpdated(document: PdfDocument, pageIndex: Int) {}

    open fun onDocumentScrolled(
        pdfFragment: PdfFragment, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int, pagePositionOffsetX: Int, clampedPagePositionOffsetY: Int,
    ) {}

    open fun onScrollStateChanged(pdfFragment: PdfFragment, scrollState: ScrollState) {}

    private companion object {
        const val LOG_TAG = "PSPDF.PdfUiFragment"
        const val PDF_FRAGMENT_TAG = "PSPDFKit.Fragment"
        val CONTAINER_ID = View.generateViewId()
    }
}

fun PdfUiFragment.findPdfFragment(): PdfFragment? = if (isAdded) childFragmentManager.fragments.filterIsInstance<PdfFragment>().firstOrNull() else null

fun PdfUiFragment.requirePdfFragment(): PdfFragment = findPdfFragment() ?: throw IllegalStateException("The document fragment is not attached.")
