/*
 * Adapts a PdfUiFragment for a Compose host by routing document, annotation and UI events from the
 * inner PdfFragment to three replaceable listener holders. Most document callbacks call the
 * holder's lambda when it is set and fall back to the superclass otherwise. onDocumentLoaded is
 * the point where the wiring happens: it first fires onDocumentLoadedCallback, then registers the
 * selection, deselection and scroll listeners and the immersive-mode callback. Annotation, scroll
 * and immersive events therefore reach the holders only after a document has loaded.
 * addAnnotationToPage and setPageIndex forward to the inner fragment when one is found.
 */
package com.pspdfkit.internal.jetpack.compose

import android.graphics.PointF
import android.view.MotionEvent
import androidx.lifecycle.Lifecycle
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.jetpack.compose.interactors.AnnotationListener
import com.pspdfkit.jetpack.compose.interactors.DocumentConnection
import com.pspdfkit.jetpack.compose.interactors.DocumentListener
import com.pspdfkit.jetpack.compose.interactors.UiListener
import com.pspdfkit.listeners.scrolling.DocumentScrollListener
import com.pspdfkit.listeners.scrolling.ScrollState
import com.pspdfkit.ui.ImmersiveModeCallback
import com.pspdfkit.ui.PdfFragment
import com.pspdfkit.ui.PdfUiFragment
import com.pspdfkit.ui.findPdfFragment
import com.pspdfkit.ui.requirePdfFragment
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

/**
 * @exclude This class is for internal use only
 */
public class ComposePdfFragment : PdfUiFragment(), DocumentConnection, ImmersiveModeCallback, DocumentScrollListener {

    /**
     * Fires at the start of every onDocumentLoaded, before the document listener or super runs,
     * and defaults to a no-op.
     */
    internal var onDocumentLoadedCallback: () -> Unit = { }

    /**
     * The holder is read each time an event fires, so replacing it takes effect immediately. Any
     * lambda left null inside it means the superclass handling is used instead.
     */
    public var documentListener: DocumentListener = DocumentListener()

    /**
     * Read inside the selection and deselection lambdas below, so a replaced holder is picked up
     * without re-registering anything.
     */
    public var annotationListener: AnnotationListener = AnnotationListener()

    /**
     * Receives immersive-mode and scroll-state changes, and unlike the document callbacks it has
     * no superclass fallback.
     */
    public var uiListener: UiListener = UiListener()


    /**
     * A null onPrepareAnnotationSelection makes the prepare step return true. Null selected or
     * finished lambdas skip the event.
     */
    private val annotationSelectedListener: AnnotationManager.OnAnnotationSelectedListener = OnAnnotationSelectedListenerImpl(
        { annotationSelectionController: AnnotationSelectionController, annotation: Annotation, fromUser: Boolean ->
            annotationListener.onPrepareAnnotationSelection?.invoke(annotationSelectionController, annotation, fromUser) ?: true
        },
        { annotation: Annotation, fromUser: Boolean ->
            annotationListener.onAnnotationSelected?.invoke(annotation, fromUser)
        },
        { annotations: List<Annotation>, fromUser: Boolean ->
            annotationListener.onAnnotationSelectionFinished?.invoke(annotations, fromUser)
        }
    )

    /**
     * Registered in onDocumentLoaded. A null onAnnotationDeselected drops the event.
     */
    private val annotationDeselectedListener: AnnotationManager.OnAnnotationDeselectedListener = OnAnnotationDeselectedListenerImpl(
        { annotation: Annotation, reselected: Boolean ->
            annotationListener.onAnnotationDeselected?.invoke(annotation, reselected)
        }
    )

    override fun addAnnotationToPage(annotation: Annotation, selectImmediately: Boolean) {
        // Does nothing when findPdfFragment returns null.
        findPdfFragment()?.addAnnotationToPage(annotation, selectImmediately)
    }

    /**
     * Unlike addAnnotationToPage, this uses requirePdfFragment, so the inner fragment must already
     * exist when the property is read.
     */
    override val annotationConfigurationRegistry: AnnotationConfigurationRegistry
        get() = requirePdfFragment().annotationConfiguration


    /**
     * Reached through the callback set in onDocumentLoaded. It only forwards and has no default
     * behaviour.
     */
    override fun isImmersiveModeEnabled(enabled: Boolean) {
        uiListener.onImmersiveModeEnabled?.invoke(enabled)
    }

    /**
     * A non-null lambda's Boolean result replaces super's, and a null lambda leaves the decision
     * to super.
     */
    override fun onDocumentClick(): Boolean = documentListener.onDocumentClick?.invoke() ?: super.onDocumentClick()

    override fun onDocumentLoadFailed(exception: Throwable) {
        when{
            // Exactly one of the holder's lambda or super runs, never both. The same pattern
            // repeats in the save, zoom and page callbacks below.
            documentListener.onDocumentLoadFailed != null -> documentListener.onDocumentLoadFailed?.invoke(exception)
            else -> super.onDocumentLoadFailed(exception)
        }
    }

    override fun onDocumentLoaded(document: PdfDocument) {
        // Runs before the user's lambda or super, so it fires even if either of those throws.
        onDocumentLoadedCallback.invoke()
        when {
            documentListener.onDocumentLoaded != null -> documentListener.onDocumentLoaded?.invoke(document)
            else -> super.onDocumentLoaded(document)
        }
        // Registered only after the user's onDocumentLoaded or super has run, so selection and
        // deselection events cannot reach annotationListener before that.
        requirePdfFragment().addOnAnnotationSelectedListener(annotationSelectedListener)
        requirePdfFragment().addOnAnnotationDeselectedListener(annotationDeselectedListener)
        requirePdfFragment().addDocumentScrollListener(this)
        // Routes immersive-mode changes to isImmersiveModeEnabled, and so to uiListener.
        implementation.setImmersiveModeCallback(this)
    }

    /**
     * Same rule as onDocumentClick: the lambda's result, or super's result when the lambda is
     * null.
     */
    override fun onDocumentSave(document: PdfDocument, saveOptions: DocumentSaveOptions): Boolean =
        documentListener.onDocumentSave?.invoke(document, saveOptions) ?: super.onDocumentSave(document, saveOptions)

    override fun onDocumentSaveCancelled(document: PdfDocument?) {
        when {
            documentListener.onDocumentSaveCancelled != null -> documentListener.onDocumentSaveCancelled?.invoke(document)
            else -> super.onDocumentSaveCancelled(document)
        }
    }

    override fun onDocumentSaveFailed(document: PdfDocument, exception: Throwable) {
        when {
            documentListener.onDocumentSaveFailed != null -> documentListener.onDocumentSaveFailed?.invoke(document, exception)
            else -> super.onDocumentSaveFailed(document, exception)
        }
    }

    override fun onDocumentSaved(document: PdfDocument) {
        when {
            documentListener.onDocumentSaved != null -> documentListener.onDocumentSaved?.invoke(document)
            else -> super.onDocumentSaved(document)
        }
    }

    override fun onDocumentZoomed(document: PdfDocument, pageIndex: Int, scaleFactor: Float) {
        when {
            documentListener.onDocumentZoomed != null -> documentListener.onDocumentZoomed?.invoke(document, pageIndex, scaleFactor)
            else -> super.onDocumentZoomed(document, pageIndex, scaleFactor)
        }
    }

    override fun onPageChanged(document: PdfDocument, pageIndex: Int) {
        when {
            documentListener.onPageChanged != null -> documentListener.onPageChanged?.invoke(document, pageIndex)
            else -> super.onPageChanged(document, pageIndex)
        }
    }

    /**
     * event and pagePosition may be null and are passed through unchanged. The result follows the
     * lambda-or-super rule.
     */
    override fun onPageClick(
        document: PdfDocument,
        pageIndex: Int,
        event: MotionEvent?,
        pagePosition: PointF?,
        clickedAnnotation: Annotation?
    ): Boolean = documentListener.onPageClick?.invoke(document, pageIndex, event, pagePosition, clickedAnnotation)
        ?: super.onPageClick(document, pageIndex, event, pagePosition, clickedAnnotation)

    override fun onPageUpdated(document: PdfDocument, pageIndex: Int) {
        when {
            documentListener.onPageUpdated != null -> documentListener.onPageUpdated?.invoke(document, pageIndex)
            else -> super.onPageUpdated(document, pageIndex)
        }
    }

    override fun setPageIndex(pageIndex: Int) {
        findPdfFragment()?.let {
            // Forwards only once the inner fragment's lifecycle is at least CREATED. Otherwise the
            // requested index is dropped, not queued.
            if(it.lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
                findPdfFragment()?.setPageIndex(pageIndex)
            }
        }
    }

    override fun onDocumentScrolled(
        pdfFragment: PdfFragment,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int,
        pagePositionOffsetX: Int,
        clampedPagePositionOffsetY: Int
    ) {
        // This PdfFragment-level overload only defers to super and does not notify uiListener.
        super.onDocumentScrolled(
            pdfFragment,
            scrollX,
            scrollY,
            oldScrollX,
            oldScrollY,
            pagePositionOffsetX,
            clampedPagePositionOffsetY
        )
    }

    override fun onScrollStateChanged(pdfFragment: PdfFragment, scrollState: ScrollState) {
        super.onScrollStateChanged(pdfFragment, scrollState)
    }

    /**
     * This DocumentScrollListener overload is empty, so scroll offsets are never forwarded to
     * uiListener.
     */
    override fun onDocumentScrolled(currX: Int, currY: Int, maxX: Int, maxY: Int, extendX: Int, extendY: Int) {
    }

    /**
     * Receives state changes through the addDocumentScrollListener registration in
     * onDocumentLoaded and passes them to onDocumentScroll when it is set.
     */
    override fun onScrollStateChanged(state: ScrollState) {
        uiListener.onDocumentScroll?.let {
            it.invoke(state)
        }
    }


}
