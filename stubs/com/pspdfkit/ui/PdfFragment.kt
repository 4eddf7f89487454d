/* Stand-in for the PDF SDK's public API (the SDK can't be had here): the document fragment; it holds the document,
   forwards annotation changes to it, keeps the current page and selection and tells its listeners; its view coordinator
   holds the document view. Its view lays out the shown page (`PageLayout`), and the annotation creation mode puts
   that page into the mode of the chosen tool. */
package com.pspdfkit.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.fragment.app.Fragment
import com.pspdfkit.internal.specialMode.handler.AnnotationCreationSpecialModeHandler
import com.pspdfkit.internal.views.page.PageLayout
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.document.DocumentSource
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.annotations.AnnotationProviderImpl
import com.pspdfkit.listeners.DocumentListener
import java.util.concurrent.CopyOnWriteArrayList
import com.pspdfkit.internal.annotations.configuration.AnnotationConfigurationRegistryImpl
import com.pspdfkit.internal.views.document.DocumentView
import com.pspdfkit.listeners.scrolling.DocumentScrollListener
import com.pspdfkit.listeners.scrolling.ScrollState
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController
import com.pspdfkit.ui.special_mode.manager.AnnotationManager

open class PdfFragment : Fragment(), AnnotationSelectionController {
    /** Setting a document tells the document listeners that it loaded. */
    var document: PdfDocument? = null
        set(value) {
            field = value
            if (value != null) documentListeners.toList().forEach { it.onDocumentLoaded(value) }
            showPage()
        }
    val annotationConfiguration = AnnotationConfigurationRegistryImpl()
    private val selectedListeners = ArrayList<AnnotationManager.OnAnnotationSelectedListener>()
    private val deselectedListeners = ArrayList<AnnotationManager.OnAnnotationDeselectedListener>()
    private val scrollListeners = ArrayList<DocumentScrollListener>()
    override val selectedAnnotations = ArrayList<Annotation>()

    /** The shown page; pages outside the document are ignored. */
    var pageIndex: Int = 0
        @JvmName("putPageIndex") set(value) {
            val doc = document ?: return
            if (value in 0 until doc.pageCount) {
                field = value
                documentListeners.toList().forEach { it.onPageChanged(doc, value) }
                showPage()
            }
        }

    private var annotationCreationHandler: AnnotationCreationSpecialModeHandler? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = FrameLayout(requireContext())

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) = showPage()

    /** The page views on screen; this stand-in lays out the shown page alone. */
    internal val pageLayouts: List<PageLayout> get() = (view as? ViewGroup)?.children?.filterIsInstance<PageLayout>()?.toList().orEmpty()

    private fun showPage() {
        val container = view as? ViewGroup ?: return
        val document = document ?: return
        pageLayouts.forEach { it.exitSpecialMode() }
        container.removeAllViews()
        val pageLayout = PageLayout(requireContext(), this, PageLayout.State(document, pageIndex))
        container.addView(pageLayout)
        annotationCreationHandler?.let { pageLayout.enterSpecialMode(it) }
    }

    /** Puts the shown pages into the creation mode of [tool]. */
    fun enterAnnotationCreationMode(tool: AnnotationTool, variant: AnnotationToolVariant = AnnotationToolVariant.defaultVariant()) {
        exitCurrentlyActiveMode()
        val handler = AnnotationCreationSpecialModeHandler(this, tool, variant).also { annotationCreationHandler = it }
        pageLayouts.forEach { it.enterSpecialMode(handler) }
    }

    fun exitCurrentlyActiveMode() {
        pageLayouts.forEach { it.exitSpecialMode() }
        annotationCreationHandler = null
    }

    /** The fragment's own parts: its view coordinator holds the document view once that exists. */
    val internal = Internal()

    class Internal {
        val viewCoordinator = ViewCoordinator()
    }

    class ViewCoordinator {
        var documentView: DocumentView? = null
    }

    /** The other page of the double-page spread that shows [pageIndex], or -1 when it is shown alone. */
    fun getSiblingPageIndex(pageIndex: Int): Int {
        val pages = internal.viewCoordinator.documentView?.getVisiblePages() ?: return -1
        return if (pages.size > 1 && pageIndex in pages) pages.first { it != pageIndex } else -1
    }

    /**
     * Opens the document of [source] in place of the shown one. This stand-in reads no PDF: it keeps
     * the source and counts the page objects in its bytes.
     */
    fun setCustomPdfSource(source: DocumentSource) {
        val provider = source.dataProvider
        val bytes = provider?.read(provider.size, 0) ?: source.fileUri?.path?.let { java.io.File(it).readBytes() } ?: ByteArray(0)
        val pageCount = PAGE_OBJECT.findAll(String(bytes, Charsets.ISO_8859_1)).count()
        document = InternalPdfDocument(pageCount).apply { documentSource = source }
        pageIndex = 0
    }

    fun setPageIndex(pageIndex: Int) {
        this.pageIndex = pageIndex
    }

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

    fun addAnnotationToPage(annotation: Annotation, selectImmediately: Boolean) {
        (document?.annotationProvider as? AnnotationProviderImpl)?.addAnnotationToPage(annotation) ?: return
        if (selectImmediately) setSelectedAnnotation(annotation, true)
    }

    /** Selects [annotation] unless a listener refuses; the previous selection is deselected. */
    fun setSelectedAnnotation(annotation: Annotation, annotationCreated: Boolean = false) {
        if (selectedListeners.any { !it.onPrepareAnnotationSelection(this, annotation, annotationCreated) }) return
        val reselected = annotation in selectedAnnotations
        selectedAnnotations.toList().forEach { old -> deselectedListeners.forEach { it.onAnnotationDeselected(old, reselected) } }
        selectedAnnotations.clear()
        selectedAnnotations.add(annotation)
        selectedListeners.forEach { it.onAnnotationSelected(annotation, annotationCreated) }
        selectedListeners.forEach { it.onAnnotationSelectionFinished(selectedAnnotations.toList(), annotationCreated) }
    }

    /** Selects the [annotations] that no listener refuses, in place of the previous selection. */
    fun setSelectedAnnotations(annotations: Collection<Annotation>) {
        clearSelectedAnnotations()
        val accepted = annotations.filter { annotation -> selectedListeners.all { it.onPrepareAnnotationSelection(this, annotation, false) } }
        selectedAnnotations.addAll(accepted)
        accepted.forEach { annotation -> selectedListeners.forEach { it.onAnnotationSelected(annotation, false) } }
        if (accepted.isNotEmpty()) selectedListeners.forEach { it.onAnnotationSelectionFinished(accepted, false) }
    }

    fun clearSelectedAnnotations() {
        val old = selectedAnnotations.toList()
        selectedAnnotations.clear()
        old.forEach { annotation -> deselectedListeners.forEach { it.onAnnotationDeselected(annotation, false) } }
    }

    fun addOnAnnotationSelectedListener(listener: AnnotationManager.OnAnnotationSelectedListener) {
        if (listener !in selectedListeners) selectedListeners.add(listener)
    }

    fun addOnAnnotationDeselectedListener(listener: AnnotationManager.OnAnnotationDeselectedListener) {
        if (listener !in deselectedListeners) deselectedListeners.add(listener)
    }

    fun addDocumentScrollListener(listener: DocumentScrollListener) {
        if (listener !in scrollListeners) scrollListeners.add(listener)
    }

    /** Tells the scroll listeners that the document view's scroll state changed. */
    fun onScrollStateChanged(state: ScrollState) = scrollListeners.forEach { it.onScrollStateChanged(state) }

    private companion object {
        val PAGE_OBJECT = Regex("/Type\\s*/Page(?!s)")
    }
}
